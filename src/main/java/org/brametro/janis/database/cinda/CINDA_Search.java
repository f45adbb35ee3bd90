/*
 * Adapts the generic Search contract to CINDA records. Each public search, count and paged search
 * casts its parameters to CINDA_SearchParameters and hands them to a protected abstract method
 * that a concrete base implements. getLookupValues asks the same subclass for each kind of value
 * found in the base, through thirteen abstract getters, and gathers the answers into one
 * CINDA_SearchLookupValues. The class has no fields, so every answer comes from the subclass at
 * the time of the call.
 */
package org.brametro.janis.database.cinda;

import java.util.Set;

import org.brametro.janis.data.dictionaries.cinda.NewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.WorkType;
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

/**
 * Search of CINDA records: the generic search calls are passed on to the CINDA ones, and the
 * lookup values are gathered from the base.
 */
public abstract class CINDA_Search implements Search<CINDA_SearchResult> {

	@Override
	public SearchType getType() {
		return SearchType.CINDA;
	}

	@Override
	public SearchLookupValues getLookupValues() throws BaseException {
		// A new object is built on each call, so nothing found by one call is kept for the next;
		// if any getter throws BaseException, the call fails and the partly filled result is
		// dropped.
		CINDA_SearchLookupValues result = new CINDA_SearchLookupValues();
		// Each getter fills a separate field of the result, so the order of these calls does not
		// change the outcome.
		result.addMaterials(getMaterials());
		result.addQuantities(getQuantities());
		result.addReactionIns(getReactionIns());
		result.addReactionOuts(getReactionOuts());
		result.addAreas(getAreas());
		result.addCountries(getCountries());
		result.addInstitutes(getInstitutes());
		result.addReferenceTypes(getReferenceTypes());
		result.addBooks(getBookCodes());
		result.addConferenceCodes(getConferenceCodes());
		result.addJournals(getJournalCodes());
		result.addReports(getReportCodes());
		result.addWorkTypes(getWorkTypes());
		return result;
	}

	@Override
	public SearchResults search(SearchParameters parameters) throws BaseException, SearchException {
		// The cast makes the call resolve to the protected CINDA overload; without it the call
		// would pick this method again and recurse. Parameters of another search type throw
		// ClassCastException.
		return search((CINDA_SearchParameters) parameters);
	}

	@Override
	public int count(SearchParameters parameters) throws BaseException, SearchException {
		// Same cast as in search: it selects the abstract count and fails with ClassCastException
		// for non-CINDA parameters.
		return count((CINDA_SearchParameters) parameters);
	}

	@Override
	public SearchResultsPage<CINDA_SearchResult> search(SearchParameters parameters, int offset, int pageSize)
			throws BaseException, SearchException {
		// offset and pageSize are passed on unchanged; any check on them is left to the subclass.
		return search((CINDA_SearchParameters) parameters, offset, pageSize);
	}

	/**
	 * Implementations may throw only SearchException, whereas the public callers also declare
	 * BaseException.
	 */
	protected abstract CINDA_SearchResults search(CINDA_SearchParameters parameters) throws SearchException;

	protected abstract int count(CINDA_SearchParameters parameters) throws SearchException;

	protected abstract CINDA_SearchResultsPage search(CINDA_SearchParameters parameters, int offset, int pageSize) throws SearchException;

	protected abstract Set<MaterialId> getMaterials() throws BaseException;

	protected abstract Set<NewCindaQuantityCode> getQuantities() throws BaseException;

	protected abstract Set<String> getReactionIns() throws BaseException;

	protected abstract Set<String> getReactionOuts() throws BaseException;

	protected abstract Set<AreaId> getAreas() throws BaseException;

	protected abstract Set<CountryId> getCountries() throws BaseException;

	protected abstract Set<InstituteCode> getInstitutes() throws BaseException;

	protected abstract Set<ReferenceType> getReferenceTypes() throws BaseException;

	protected abstract Set<BookCode> getBookCodes() throws BaseException;

	protected abstract Set<ConferenceCode> getConferenceCodes() throws BaseException;

	protected abstract Set<JournalCode> getJournalCodes() throws BaseException;

	protected abstract Set<ReportCode> getReportCodes() throws BaseException;

	protected abstract Set<WorkType> getWorkTypes() throws BaseException;
}
