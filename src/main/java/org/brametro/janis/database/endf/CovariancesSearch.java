/*
 * Adapts the generic Search calls to covariance matrix searches. Each public search or count casts
 * its parameters to CovariancesSearchParameters and hands them to a protected abstract method of
 * the concrete base. getLookupValues asks that subclass for the formats, data types, libraries,
 * materials, MF and MT codes it holds, and gathers them into a new CovariancesSearchLookupValues
 * on each call. The class has no fields of its own.
 */
package org.brametro.janis.database.endf;

import java.util.EnumSet;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CovariancesFormat;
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
 * Search of covariance matrices; each base gives the queries and the values found.
 */
public abstract class CovariancesSearch implements Search<CovariancesSearchResult>
{
    @Override
    public SearchType getType()
    {
        return SearchType.COVARIANCES;
    }

    @Override
    public SearchLookupValues getLookupValues() throws BaseException
    {
        // If any getter throws BaseException, the whole call fails and the partly filled result is
        // dropped.
        CovariancesSearchLookupValues result = new CovariancesSearchLookupValues();
        result.addFormats(getFormats());
        result.addDatatypes(getDatatypes());
        result.addLibraries(getLibraries());
        result.addMaterials(getMaterials());
        result.addMFs(getMFs());
        result.addMTs(getMTs());
        return result;
    }

    @Override
    public SearchResults search(SearchParameters parameters) throws BaseException, SearchException
    {
        // The cast selects the protected covariances overload; without it this method would call
        // itself. Parameters of another search type throw ClassCastException.
        return search((CovariancesSearchParameters) parameters);
    }

    @Override
    public int count(SearchParameters parameters) throws BaseException, SearchException
    {
        return count((CovariancesSearchParameters) parameters);
    }

    @Override
    public SearchResultsPage<CovariancesSearchResult> search(SearchParameters parameters, int offset, int pageSize)
            throws BaseException, SearchException
    {
        // offset and pageSize go through unchanged; checking them is up to the subclass.
        return search((CovariancesSearchParameters) parameters, offset, pageSize);
    }

    /**
     * Implementations may throw only SearchException; BaseException is declared by the public
     * callers alone.
     */
    protected abstract CovariancesSearchResults search(CovariancesSearchParameters parameters) throws SearchException;

    protected abstract int count(CovariancesSearchParameters parameters) throws SearchException;

    protected abstract CovariancesSearchResultsPage search(CovariancesSearchParameters parameters, int offset,
            int pageSize) throws SearchException;

    /**
     * An EnumSet, so the formats come in the declaration order of CovariancesFormat.
     */
    protected abstract EnumSet<CovariancesFormat> getFormats() throws BaseException;

    protected abstract Set<DataTypeId> getDatatypes() throws BaseException;

    protected abstract Set<DataSetId> getLibraries() throws BaseException;

    protected abstract Set<MaterialId> getMaterials() throws BaseException;

    protected abstract Set<MFCode> getMFs() throws BaseException;

    protected abstract Set<MTCode> getMTs() throws BaseException;
}
