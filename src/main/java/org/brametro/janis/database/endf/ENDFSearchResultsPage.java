/*
 * Wraps a list of ENDF section rows as one page. The column count, names and classes come from the
 * ENDFSearchResults arrays, so a page shows the same five columns as the full results, while row
 * storage stays in SearchResultsPage.
 */
package org.brametro.janis.database.endf;

import java.util.List;

import org.brametro.janis.database.search.SearchResultsPage;

/**
 * One page of ENDF search rows, with the columns of ENDFSearchResults.
 */
public class ENDFSearchResultsPage extends SearchResultsPage<ENDFSearchResult>
{
    public static final long serialVersionUID = 5350643909130537284L;

    public ENDFSearchResultsPage(List<ENDFSearchResult> rows)
    {
        super(rows);
    }

    @Override
    public int getColumnCount()
    {
        return ENDFSearchResults.columnsHeaders.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // An index outside 0..4 throws ArrayIndexOutOfBoundsException.
        return ENDFSearchResults.columnsClasses[columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return ENDFSearchResults.columnsHeaders[columnIndex];
    }
}
