/*
 * Wraps a list of decay line rows as one page and reads the column count, classes and names from
 * the static arrays in LinesSearchResults, so they agree with the indexes that
 * LinesSearchResult.getValueAt takes.
 */
package org.brametro.janis.database.endf;

import java.util.List;

import org.brametro.janis.database.search.SearchResultsPage;

/**
 * One page of decay lines rows, with the columns of LinesSearchResults.
 */
public class LinesSearchResultsPage extends SearchResultsPage<LinesSearchResult>
{
    public static final long serialVersionUID = 5350643909130537284L;

    public LinesSearchResultsPage(List<LinesSearchResult> rows)
    {
        super(rows);
    }

    @Override
    public int getColumnCount()
    {
        return LinesSearchResults.columnsHeaders.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // There is no bounds check, so an index outside 0-7 throws ArrayIndexOutOfBoundsException.
        return LinesSearchResults.columnsClasses[columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return LinesSearchResults.columnsHeaders[columnIndex];
    }
}
