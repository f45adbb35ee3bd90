/*
 * Presents several SearchResults as one, read source after source in list order. The constructor
 * checks that every source has the same column count, column classes and column names, and keeps
 * one copy of each for the column getters. hasNext and next share the current source and the list
 * iterator: either call moves on to the next source once the current one is exhausted, so next
 * works without a prior hasNext. close closes every source, whichever of them fail.
 */
package org.brametro.janis.database.union;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;

public class UnionSearchResults
    implements SearchResults
{
    private static final Logger logger = Logger.getLogger(UnionSearchResults.class);
    private final List<SearchResults> searchResultsList;
    private final int commonNbColumns;
    private final Class<?>[] commonColumnsClasses;
    private final String[] commonColumnsNames;
    private final Iterator<SearchResults> iterator;
    private SearchResults currentSearchResults;

    public UnionSearchResults(List<SearchResults> searchResultsList)
    {
        this.searchResultsList = searchResultsList;
        // A value of -1 means no source has been read yet; with an empty list it stays -1 and the
        // class and name arrays stay null.
        int currNbCols = -1;
        Class<?>[] currColClasses = null;
        String[] currColNames = null;
        for (SearchResults sr : searchResultsList) {
            int srNbCols = sr.getColumnCount();
            if (currNbCols < 0) {
                currNbCols = srNbCols;
            } else if (srNbCols != currNbCols) {
                throw new IllegalArgumentException(
                    "Number of columns differ : " + currNbCols + " and " + srNbCols);
            }
            // Arrays.equals compares element by element, so the same classes in a different column
            // order still fail the check.
            Class<?>[] srColClasses = new Class<?>[srNbCols];
            for (int i = 0; i < srColClasses.length; i++) {
                srColClasses[i] = sr.getColumnClass(i);
            }
            if (currColClasses == null) {
                currColClasses = srColClasses;
            } else if (!Arrays.equals(srColClasses, currColClasses)) {
                throw new IllegalArgumentException("Columns classes differ : "
                    + Arrays.toString(currColClasses) + " and " + Arrays.toString(srColClasses));
            }
            String[] srColNames = new String[srNbCols];
            for (int i = 0; i < srColNames.length; i++) {
                srColNames[i] = sr.getColumnName(i);
            }
            if (currColNames == null) {
                currColNames = srColNames;
            } else if (!Arrays.equals(srColNames, currColNames)) {
                throw new IllegalArgumentException("Columns names differ : "
                    + Arrays.toString(currColNames) + " and " + Arrays.toString(srColNames));
            }
        }
        commonNbColumns = currNbCols;
        commonColumnsClasses = currColClasses;
        commonColumnsNames = currColNames;
        iterator = searchResultsList.iterator();
        // Starts on the first source, or null when the list is empty; hasNext and next then
        // advance from here.
        currentSearchResults = iterator.hasNext() ? iterator.next() : null;
    }

    @Override
    public void close() throws SearchException
    {
        // Only the first exception is kept, but each failure is logged and counted, and the loop
        // keeps closing the remaining sources.
        SearchException se = null;
        int nbExceptions = 0;
        for (SearchResults sr : searchResultsList) {
            try {
                sr.close();
            } catch (SearchException e) {
                logger.error("Exception while closing " + sr.getClass(), e);
                nbExceptions++;
                if (se == null) {
                    se = e;
                }
            }
        }
        // A single failure is rethrown as is; two failures out of three sources give "2 exceptions
        // while closing 3 SearchResults".
        if (se != null && nbExceptions == 1) {
            throw se;
        } else if (nbExceptions > 0) {
            throw new SearchException(
                nbExceptions + " exceptions while closing " + searchResultsList.size()
                    + " SearchResults");
        }
    }

    @Override
    public int getColumnCount()
    {
        return commonNbColumns;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return commonColumnsClasses[columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return commonColumnsNames[columnIndex];
    }

    @Override
    public boolean hasNext() throws SearchException
    {
        // A null current source only occurs for an empty list, where the iterator is also empty,
        // so this returns false.
        if (currentSearchResults != null && currentSearchResults.hasNext()) {
            return true;
        }
        if (iterator.hasNext()) {
            currentSearchResults = iterator.next();
            // The recursion skips empty sources: with sources of 0, 0 and 2 rows, the first call
            // moves twice before returning true.
            return hasNext();
        }
        return false;
    }

    @Override
    public SearchResult next() throws SearchException
    {
        // Uses the same skipping as hasNext, so an exhausted or empty source is passed over rather
        // than asked for a row.
        if (currentSearchResults != null && currentSearchResults.hasNext()) {
            return currentSearchResults.next();
        }
        if (iterator.hasNext()) {
            currentSearchResults = iterator.next();
            return next();
        }
        throw new SearchException("No next SearchResult");
    }

}
