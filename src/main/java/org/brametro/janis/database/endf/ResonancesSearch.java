/*
 * Adapts the generic Search interface to resolved resonance searches. Each public search and count
 * method casts its generic parameters to ResonancesSearchParameters and forwards them to an
 * abstract typed method that each back end implements. getLookupValues gathers the back end's data
 * types, libraries and materials into one ResonancesSearchLookupValues. Parameters of any other
 * class throw ClassCastException.
 */
package org.brametro.janis.database.endf;

import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;

/**
 * Search of resolved resonances; each base gives the queries and the values found.
 */
public abstract class ResonancesSearch implements Search<ResonancesSearchResult>
{
    @Override
    public SearchType getType()
    {
        return SearchType.RESONANCES;
    }

    @Override
    public SearchLookupValues getLookupValues() throws BaseException
    {
        // The three getters run in this order on every call; a BaseException from any of them ends
        // the method, and no partial lookup values are returned.
        ResonancesSearchLookupValues result = new ResonancesSearchLookupValues();
        result.addDatatypes(getDatatypes());
        result.addLibraries(getLibraries());
        result.addMaterials(getMaterials());
        return result;
    }

    @Override
    public SearchResults search(SearchParameters parameters) throws BaseException, SearchException
    {
        // The cast selects the protected typed overload; without it this call would resolve to
        // this same method and recurse without end.
        return search((ResonancesSearchParameters) parameters);
    }

    @Override
    public int count(SearchParameters parameters) throws BaseException, SearchException
    {
        return count((ResonancesSearchParameters) parameters);
    }

    @Override
    public SearchResultsPage<ResonancesSearchResult> search(SearchParameters parameters, int offset, int pageSize)
            throws BaseException, SearchException
    {
        // The offset and pageSize are passed on unchanged; the typed overload returns a
        // ResonancesSearchResultsPage, which fits the declared page type.
        return search((ResonancesSearchParameters) parameters, offset, pageSize);
    }

    protected abstract ResonancesSearchResults search(ResonancesSearchParameters parameters) throws SearchException;

    protected abstract int count(ResonancesSearchParameters parameters) throws SearchException;

    protected abstract ResonancesSearchResultsPage search(ResonancesSearchParameters parameters, int offset,
            int pageSize) throws SearchException;

    protected abstract Set<DataTypeId> getDatatypes() throws BaseException;

    protected abstract Set<DataSetId> getLibraries() throws BaseException;

    protected abstract Set<MaterialId> getMaterials() throws BaseException;
}
