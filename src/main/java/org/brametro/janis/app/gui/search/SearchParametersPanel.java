package org.brametro.janis.app.gui.search;

import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchParametersException;

/**
 * Editor of the parameters of one kind of search (the panels are JPanels).
 */
public interface SearchParametersPanel {

	/**
	 * @return new empty parameters of this kind of search
	 */
	public SearchParameters newSearchParametersInstance();

	/**
	 * @return the parameters of the editors, null if an entry is not valid (the user was told)
	 */
	public SearchParameters buildParameters() throws SearchParametersException;

	/**
	 * Clears every editor.
	 */
	public void reset();

	/**
	 * Turns every editor of the panel on or off together.
	 */
	public void setEditorEnabled(boolean enabled);

	/**
	 * Shows the parameters in the editors.
	 */
	public void initParametersWith(SearchParameters searchParameters);

	/**
	 * Gives the values the bases hold (proposed in the editors).
	 */
	public void setLookupValues(SearchLookupValues searchLookupValues);
}
