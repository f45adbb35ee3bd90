/*
 * A table page of resonance rows whose column count, names and classes all come from the arrays of
 * ResonancesSearchResults, so both arrays must keep the same length and order.
 */
package org.brametro.janis.database.endf;

import java.util.List;

import org.brametro.janis.database.search.SearchResultsPage;

/**
 * One page of resonances rows, with the columns of ResonancesSearchResults.
 */
public class ResonancesSearchResultsPage extends SearchResultsPage<ResonancesSearchResult>
{
    public static final long serialVersionUID = 5350643909130537284L;

    public ResonancesSearchResultsPage(List<ResonancesSearchResult> rows)
    {
        super(rows);
    }

    @Override
    public int getColumnCount()
    {
        return ResonancesSearchResults.columnsHeaders.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Indexes 0 to 3 are valid; any other index throws ArrayIndexOutOfBoundsException, as does
        // getColumnName below.
        return ResonancesSearchResults.columnsClasses[columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return ResonancesSearchResults.columnsHeaders[columnIndex];
    }
}
