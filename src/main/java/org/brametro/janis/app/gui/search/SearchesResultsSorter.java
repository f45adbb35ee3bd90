package org.brametro.janis.app.gui.search;

import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.tools.table.TableSorter;

/**
 * Sorted view of the search results: a click on a column header sorts on that column, a second
 * click reverses the order.
 */
public class SearchesResultsSorter extends TableSorter implements SearchTableModel {
	public static final long serialVersionUID = 5350643909130537284L;

	private final SearchesResultsTableModel model;

	public SearchesResultsSorter(SearchesResultsTableModel model) {
		super(model);
		this.model = model;
	}

	public SearchResult getSearchResult(int row) {
		// Sorting reorders the rows, so the view row is mapped to the model row; without this a
		// click would open another row's result.
		return model.getSearchResult(getModelRow(row));
	}

	public SearchOpenObject getOpenObject(int row) {
		return model.getOpenObject(getModelRow(row));
	}
}
