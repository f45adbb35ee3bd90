/*
 * Adapts the generic Search calls to EXFOR: each public search or count casts its parameters to
 * EXFOR_SearchParameters and hands them to a protected abstract overload. getLookupValues fills
 * one EXFOR_SearchLookupValues from fourteen abstract getters. Subclasses supply the actual
 * querying and the sets of values found in the base. The class declares no fields, so each call
 * stands alone.
 */
package org.brametro.janis.database.exfor;

import java.util.Map;
import java.util.Set;

import org.brametro.janis.data.StringCode;
import org.brametro.janis.data.dictionaries.codes.KeywordCode;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.dictionaries.references.BookCode;
import org.brametro.janis.data.dictionaries.references.ConferenceCode;
import org.brametro.janis.data.dictionaries.references.JournalCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.data.dictionaries.references.ReportCode;
import org.brametro.janis.data.labs.AreaId;
import org.brametro.janis.data.labs.CountryId;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.format.exfor.data.reaction.SF3Process;

/**
 * Search of EXFOR data sets: the generic search calls are passed on to the EXFOR ones, and the
 * lookup values are gathered from the base.
 */
public abstract class EXFOR_Search implements Search<EXFOR_SearchResult>
{
    @Override
    public SearchType getType()
    {
        return SearchType.EXFOR;
    }

    /**
     * Calls every lookup getter once, in the order below, on a fresh object; if one throws
     * BaseException the rest are not called and nothing is returned.
     */
    @Override
    public SearchLookupValues getLookupValues() throws BaseException
    {
        EXFOR_SearchLookupValues result = new EXFOR_SearchLookupValues();
        result.addAreas(getAreas());
        result.addCountries(getCountries());
        result.addQuantityWebQuantities(getQuantities());
        result.addReferenceTypes(getReferenceTypes());
        result.addBooks(getBookCodes());
        result.addConferenceCodes(getConferenceCodes());
        result.addJournals(getJournalCodes());
        result.addReports(getReportCodes());
        result.addProductMaterials(getProductMaterials());
        result.addTargetMaterials(getTargetMaterials());
        result.addIncidentParticles(getIncidentParticles());
        result.addProcesses(getProcesses());
        result.addInstitutes(getInstitutes());
        result.addCodedKeywords(getCodedKeywords());
        return result;
    }

    @Override
    public SearchResults search(SearchParameters parameters) throws BaseException, SearchException
    {
        // The cast is what makes Java pick the protected overload; without it this call would
        // resolve to this same method and recurse. Parameters of any other class throw
        // ClassCastException.
        return search((EXFOR_SearchParameters) parameters);
    }

    @Override
    public int count(SearchParameters parameters) throws BaseException, SearchException
    {
        // Same cast-based dispatch as search; parameters of other classes throw
        // ClassCastException.
        return count((EXFOR_SearchParameters) parameters);
    }

    @Override
    public SearchResultsPage<EXFOR_SearchResult> search(SearchParameters parameters, int offset, int pageSize)
            throws BaseException, SearchException
    {
        // Same dispatch for one page: offset and pageSize are passed on unchanged, and any checks
        // on them are left to the implementation.
        return search((EXFOR_SearchParameters) parameters, offset, pageSize);
    }

    /**
     * The overloads below do the querying; they declare only SearchException, while the public
     * wrappers that override the Search methods also allow BaseException.
     */
    protected abstract EXFOR_SearchResults search(EXFOR_SearchParameters parameters) throws SearchException;

    protected abstract int count(EXFOR_SearchParameters parameters) throws SearchException;

    protected abstract EXFOR_SearchResultsPage search(EXFOR_SearchParameters parameters, int offset, int pageSize) throws SearchException;

    /**
     * Each lookup getter feeds one add method of EXFOR_SearchLookupValues; apart from the two
     * material sets, the values are copied element by element into that object's own HashSets, so
     * an implementation may return a set it keeps and reuses.
     */
    protected abstract Set<AreaId> getAreas() throws BaseException;

    protected abstract Set<CountryId> getCountries() throws BaseException;

    protected abstract Set<EXFOR_SearchLookupValues.QuantityWebQuantity> getQuantities() throws BaseException;

    protected abstract Set<ReferenceType> getReferenceTypes() throws BaseException;

    protected abstract Set<BookCode> getBookCodes() throws BaseException;

    protected abstract Set<ConferenceCode> getConferenceCodes() throws BaseException;

    protected abstract Set<JournalCode> getJournalCodes() throws BaseException;

    protected abstract Set<ReportCode> getReportCodes() throws BaseException;

    protected abstract Set<MaterialId> getProductMaterials() throws BaseException;

    protected abstract Set<MaterialId> getTargetMaterials() throws BaseException;

    protected abstract Set<IncidentProjectileCode> getIncidentParticles() throws BaseException;

    protected abstract Set<SF3Process> getProcesses() throws BaseException;

    protected abstract Set<InstituteCode> getInstitutes() throws BaseException;

    /**
     * Keyword codes grouped by keyword; addCodedKeywords merges them key by key into sets it
     * creates itself, so neither the returned map nor its sets are kept.
     */
    protected abstract Map<KeywordCode, Set<StringCode>> getCodedKeywords() throws BaseException;
}
