/*
 * Wraps a list of CINDA_SearchResult rows as a results page; it gets column count, class and name
 * from the same CINDA_SearchResults.Column enum that the interface's default methods use.
 */
package org.brametro.janis.database.cinda;

import java.util.List;

import org.brametro.janis.database.search.SearchResultsPage;

public class CINDA_SearchResultsPage extends SearchResultsPage<CINDA_SearchResult>
{
	public static final long serialVersionUID = 5350643909130537284L;

	public CINDA_SearchResultsPage(List<CINDA_SearchResult> rows) {
		super(rows);
	}

	@Override
	public int getColumnCount() { return CINDA_SearchResults.Column.values().length; }

	@Override
	public Class<?> getColumnClass(int columnIndex) { return CINDA_SearchResults.Column.values()[columnIndex].getColumnClass(); }

	@Override
	public String getColumnName(int columnIndex) { return CINDA_SearchResults.Column.values()[columnIndex].getColumnName(); }


}
