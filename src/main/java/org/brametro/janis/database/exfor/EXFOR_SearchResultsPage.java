/*
 * Binds the EXFOR column layout to a page of EXFOR_SearchResult rows, taking the column count,
 * names and classes from the arrays in EXFOR_SearchResults.
 */
package org.brametro.janis.database.exfor;

import java.util.List;

import org.brametro.janis.database.search.SearchResultsPage;

public class EXFOR_SearchResultsPage extends SearchResultsPage<EXFOR_SearchResult> {

    public static final long serialVersionUID = 5350643909130537284L;


    public EXFOR_SearchResultsPage(List<EXFOR_SearchResult> rows) {
	super(rows);
    }

    @Override
    public int getColumnCount() {
	return EXFOR_SearchResults.columnsHeaders.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
	// An index outside 0..13 throws ArrayIndexOutOfBoundsException from the array access.
	return EXFOR_SearchResults.columnsClasses[columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex) {
	return EXFOR_SearchResults.columnsHeaders[columnIndex];
    }
}
