package org.brametro.janis.app.gui.search;

import javax.swing.table.TableModel;

import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchResult;

/**
 * Table of search results: each row is a result and what opens it.
 */
public interface SearchTableModel extends TableModel {

	/**
	 * The row is a table row; a sorted view maps it to its model row first.
	 */
	public SearchResult getSearchResult(int row);

	/**
	 * @return what opens the result of the row (data refs, another search), null if nothing
	 */
	public SearchOpenObject getOpenObject(int row);
}
