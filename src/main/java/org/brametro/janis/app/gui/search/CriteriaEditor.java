package org.brametro.janis.app.gui.search;

import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.database.search.SearchCriteria;

/**
 * Editor of one search criterion.
 */
public interface CriteriaEditor {

	/**
	 * Writes the entry of the editor into the criterion.
	 *
	 * @throws EditorException if the entry is not valid
	 */
	public void updateCriteria(SearchCriteria searchCriteria) throws EditorException;

	/**
	 * Shows the criterion.
	 */
	public void setCriteria(SearchCriteria criteria);

	/**
	 * Clears the entry (no restriction).
	 */
	public void reset();
}
