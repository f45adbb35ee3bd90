package org.brametro.janis.app.gui.search;

import org.brametro.janis.db.RelativesRefsSet;

/**
 * Where the data found by a search are opened (a new data window, an existing one...).
 */
public interface SearchesResultsOpenStrategy {

	/**
	 * Opens the refs (each one names its connection).
	 */
	public void openRefs(RelativesRefsSet refsSet);
}
