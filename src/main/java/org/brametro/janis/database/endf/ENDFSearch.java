/*
 * Adapts the generic Search contract to ENDF section searches. The three public query methods cast
 * generic parameters to ENDFSearchParameters and forward them to abstract typed methods that a
 * backend implements. getLookupValues gathers data types, libraries, materials, MF and MT codes
 * from five abstract getters into one ENDFSearchLookupValues. A backend therefore writes only
 * typed queries and value lists, and the reported type is always SearchType.ENDF.
 */
package org.brametro.janis.database.endf;

import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;

/**
 * Search of ENDF sections; each base gives the queries and the values found.
 */
public abstract class ENDFSearch implements Search<ENDFSearchResult>
{
    @Override
    public SearchType getType()
    {
        return SearchType.ENDF;
    }

    @Override
    public SearchLookupValues getLookupValues() throws BaseException
    {
        ENDFSearchLookupValues result = new ENDFSearchLookupValues();
        // Each getter is called once, in this order. An exception from any of them stops the
        // gathering, and no partial lookup values are returned.
        result.addDatatypes(getDatatypes());
        result.addLibraries(getLibraries());
        result.addMaterials(getMaterials());
        result.addMFs(getMFs());
        result.addMTs(getMTs());
        return result;
    }

    /**
     * @throws ClassCastException if the parameters are not ENDF ones
     */
    @Override
    public SearchResults search(SearchParameters parameters) throws BaseException, SearchException
    {
        // The cast makes the call resolve to the protected ENDFSearchParameters overload. Without
        // the cast, this method would call itself endlessly.
        return search((ENDFSearchParameters) parameters);
    }

    @Override
    public int count(SearchParameters parameters) throws BaseException, SearchException
    {
        // Throws ClassCastException for non-ENDF parameters, like the other two query methods.
        return count((ENDFSearchParameters) parameters);
    }

    @Override
    public SearchResultsPage<ENDFSearchResult> search(SearchParameters parameters, int offset, int pageSize)
            throws BaseException, SearchException
    {
        // offset and pageSize pass through unchanged; their meaning is left to the backend.
        return search((ENDFSearchParameters) parameters, offset, pageSize);
    }

    /**
     * The typed queries may throw only SearchException, while the lookup getters below may also
     * throw BaseException.
     */
    protected abstract ENDFSearchResults search(ENDFSearchParameters parameters) throws SearchException;

    protected abstract int count(ENDFSearchParameters parameters) throws SearchException;

    protected abstract ENDFSearchResultsPage search(ENDFSearchParameters parameters, int offset, int pageSize)
            throws SearchException;

    protected abstract Set<DataTypeId> getDatatypes() throws BaseException;

    protected abstract Set<DataSetId> getLibraries() throws BaseException;

    protected abstract Set<MaterialId> getMaterials() throws BaseException;

    protected abstract Set<MFCode> getMFs() throws BaseException;

    protected abstract Set<MTCode> getMTs() throws BaseException;
}
