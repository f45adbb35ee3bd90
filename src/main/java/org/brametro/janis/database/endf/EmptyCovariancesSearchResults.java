/*
 * Provides one shared covariances result set with no rows. hasNext is always false, next always
 * throws SearchException, and close does nothing. The column methods read the same arrays as other
 * covariances results, so a table shows the usual headers with no rows.
 */
package org.brametro.janis.database.endf;

import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchResult;

/**
 * Covariances results without any row, for a search a base knows it cannot answer.
 */
public final class EmptyCovariancesSearchResults implements CovariancesSearchResults
{
    /**
     * The constructor is private, so INSTANCE is the only instance. It holds no state, so one
     * object serves every caller.
     */
    public static final EmptyCovariancesSearchResults INSTANCE = new EmptyCovariancesSearchResults();

    private EmptyCovariancesSearchResults()
    {
    }

    @Override
    public boolean hasNext()
    {
        return false;
    }

    @Override
    public SearchResult next() throws SearchException
    {
        // Callers must check hasNext first. Calling next here is an error, not an end-of-rows
        // marker.
        throw new SearchException("No row (empty results)");
    }

    @Override
    public void close()
    {
    }

    @Override
    public int getColumnCount()
    {
        return columnsHeaders.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return columnsClasses[columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return columnsHeaders[columnIndex];
    }
}
