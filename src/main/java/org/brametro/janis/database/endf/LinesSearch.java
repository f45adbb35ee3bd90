/*
 * Adapts the generic Search contract to decay line searches. The three public query methods cast
 * generic parameters to LinesSearchParameters and forward them to the abstract typed methods a
 * backend implements. getLookupValues fills a LinesSearchLookupValues from the two abstract
 * getters for libraries and materials. The reported type is always SearchType.DECAYLINES.
 */
package org.brametro.janis.database.endf;

import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;

/**
 * Search of decay lines; each base gives the queries and the values found.
 */
public abstract class LinesSearch implements Search<LinesSearchResult>
{
    @Override
    public SearchType getType()
    {
        return SearchType.DECAYLINES;
    }

    @Override
    public SearchLookupValues getLookupValues() throws BaseException
    {
        LinesSearchLookupValues result = new LinesSearchLookupValues();
        // Only libraries and materials are offered as lookups; energy, intensity and half-life
        // criteria get no value lists.
        result.addDatasets(getLibraries());
        result.addMaterials(getMaterials());
        return result;
    }

    @Override
    public SearchResults search(SearchParameters parameters) throws BaseException, SearchException
    {
        // The cast selects the protected overload and avoids calling this method again. Parameters
        // of another kind throw ClassCastException.
        return search((LinesSearchParameters) parameters);
    }

    @Override
    public int count(SearchParameters parameters) throws BaseException, SearchException
    {
        return count((LinesSearchParameters) parameters);
    }

    @Override
    public SearchResultsPage<LinesSearchResult> search(SearchParameters parameters, int offset, int pageSize)
            throws BaseException, SearchException
    {
        return search((LinesSearchParameters) parameters, offset, pageSize);
    }

    protected abstract LinesSearchResults search(LinesSearchParameters parameters) throws SearchException;

    protected abstract int count(LinesSearchParameters parameters) throws SearchException;

    protected abstract LinesSearchResultsPage search(LinesSearchParameters parameters, int offset, int pageSize)
            throws SearchException;

    protected abstract Set<DataSetId> getLibraries() throws BaseException;

    protected abstract Set<MaterialId> getMaterials() throws BaseException;
}
