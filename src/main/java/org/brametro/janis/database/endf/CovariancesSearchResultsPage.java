/*
 * Wraps a list of covariances rows as one page. The column count, names and classes come from the
 * arrays of CovariancesSearchResults, so a page lays out exactly like the full results, while row
 * storage stays in SearchResultsPage.
 */
package org.brametro.janis.database.endf;

import java.util.List;

import org.brametro.janis.database.search.SearchResultsPage;

/**
 * One page of covariances rows, with the columns of CovariancesSearchResults.
 */
public class CovariancesSearchResultsPage extends SearchResultsPage<CovariancesSearchResult>
{
    public static final long serialVersionUID = 5350643909130537284L;

    public CovariancesSearchResultsPage(List<CovariancesSearchResult> rows)
    {
        super(rows);
    }

    @Override
    public int getColumnCount()
    {
        return CovariancesSearchResults.columnsHeaders.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // An index outside the nine columns throws ArrayIndexOutOfBoundsException.
        return CovariancesSearchResults.columnsClasses[columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return CovariancesSearchResults.columnsHeaders[columnIndex];
    }
}
