/*
 * Holds, for each criterion of a CINDA search, the distinct values a base contains: materials in a
 * MaterialIdLookups and the twelve other kinds in HashSets. A CINDA_Search fills it through the
 * add methods, and readers get read-only views of the sets. unionWith merges two such objects into
 * a third without touching the HashSets of either input.
 */
package org.brametro.janis.database.cinda;

import java.util.Collections;
import java.util.HashSet;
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
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.MaterialIdLookups;
import org.brametro.janis.database.search.SearchLookupValues;

/**
 * Values found in a CINDA base, offered as choices in the search criteria.
 */
public class CINDA_SearchLookupValues implements SearchLookupValues {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Not final, unlike the sets, because unionWith replaces it in the new result with the merged
	 * lookups.
	 */
	private MaterialIdLookups materials = new MaterialIdLookups();
	/**
	 * HashSets drop duplicates, so adding the same code twice, or from two bases, keeps it once;
	 * the order of iteration is not defined.
	 */
	private final Set<NewCindaQuantityCode> quantities = new HashSet<NewCindaQuantityCode>();
	private final Set<String> reactionIns = new HashSet<String>();
	private final Set<String> reactionOuts = new HashSet<String>();
	private final Set<AreaId> areas = new HashSet<AreaId>();
	private final Set<CountryId> countries = new HashSet<CountryId>();
	private final Set<InstituteCode> institutes = new HashSet<InstituteCode>();
	private final Set<ReferenceType> referenceTypes = new HashSet<ReferenceType>();
	private final Set<BookCode> books = new HashSet<BookCode>();
	private final Set<ConferenceCode> conferenceCodes = new HashSet<ConferenceCode>();
	private final Set<JournalCode> journals = new HashSet<JournalCode>();
	private final Set<ReportCode> reports = new HashSet<ReportCode>();
	private final Set<WorkType> workTypes = new HashSet<WorkType>();

	/**
	 * Delegates to MaterialIdLookups, whose own rules decide how material ids are merged.
	 */
	public void addMaterials(Set<MaterialId> values) {
		materials.addAll(values);
	}

	/**
	 * Like the other set adders, this accumulates over calls rather than replacing, and throws
	 * NullPointerException if values is null, since HashSet.addAll iterates it.
	 */
	public void addQuantities(Set<NewCindaQuantityCode> values) {
		quantities.addAll(values);
	}

	public void addReactionIns(Set<String> values) {
		reactionIns.addAll(values);
	}

	public void addReactionOuts(Set<String> values) {
		reactionOuts.addAll(values);
	}

	public void addAreas(Set<AreaId> values) {
		areas.addAll(values);
	}

	public void addCountries(Set<CountryId> values) {
		countries.addAll(values);
	}

	public void addInstitutes(Set<InstituteCode> values) {
		institutes.addAll(values);
	}

	public void addReferenceTypes(Set<ReferenceType> values) {
		referenceTypes.addAll(values);
	}

	public void addBooks(Set<BookCode> values) {
		books.addAll(values);
	}

	public void addConferenceCodes(Set<ConferenceCode> values) {
		conferenceCodes.addAll(values);
	}

	public void addJournals(Set<JournalCode> values) {
		journals.addAll(values);
	}

	public void addReports(Set<ReportCode> values) {
		reports.addAll(values);
	}

	public void addWorkTypes(Set<WorkType> values) {
		workTypes.addAll(values);
	}

	/**
	 * Returned as the object itself, not as a read-only view, unlike the getters below.
	 */
	public MaterialIdLookups getMaterials() {
		return materials;
	}

	public Set<NewCindaQuantityCode> getQuantities() {
		// A read-only view, not a copy: later adds on this object show through it, and writes
		// through it throw UnsupportedOperationException.
		return Collections.unmodifiableSet(quantities);
	}

	public Set<String> getReactionIns() {
		return Collections.unmodifiableSet(reactionIns);
	}

	public Set<String> getReactionOuts() {
		return Collections.unmodifiableSet(reactionOuts);
	}

	public Set<AreaId> getAreas() {
		return Collections.unmodifiableSet(areas);
	}

	public Set<CountryId> getCountries() {
		return Collections.unmodifiableSet(countries);
	}

	public Set<InstituteCode> getInstitutes() {
		return Collections.unmodifiableSet(institutes);
	}

	public Set<ReferenceType> getReferenceTypes() {
		return Collections.unmodifiableSet(referenceTypes);
	}

	public Set<BookCode> getBooks() {
		return Collections.unmodifiableSet(books);
	}

	public Set<ConferenceCode> getConferenceCodes() {
		return Collections.unmodifiableSet(conferenceCodes);
	}

	public Set<JournalCode> getJournals() {
		return Collections.unmodifiableSet(journals);
	}

	public Set<ReportCode> getReports() {
		return Collections.unmodifiableSet(reports);
	}

	public Set<WorkType> getWorkTypes() {
		return Collections.unmodifiableSet(workTypes);
	}

	@Override
	public SearchLookupValues unionWith(SearchLookupValues other) {
		// other must be a CINDA_SearchLookupValues, or the cast throws ClassCastException.
		CINDA_SearchLookupValues o = (CINDA_SearchLookupValues) other;
		CINDA_SearchLookupValues result = new CINDA_SearchLookupValues();
		// Looping over both objects copies each of the twelve sets from this and from other into
		// the fresh result; e.g. journals {A} and {A, B} give {A, B}, with A kept once.
		CINDA_SearchLookupValues[] both = { this, o };
		for (CINDA_SearchLookupValues v : both) {
			result.quantities.addAll(v.quantities);
			result.reactionIns.addAll(v.reactionIns);
			result.reactionOuts.addAll(v.reactionOuts);
			result.areas.addAll(v.areas);
			result.countries.addAll(v.countries);
			result.institutes.addAll(v.institutes);
			result.referenceTypes.addAll(v.referenceTypes);
			result.books.addAll(v.books);
			result.conferenceCodes.addAll(v.conferenceCodes);
			result.journals.addAll(v.journals);
			result.reports.addAll(v.reports);
			result.workTypes.addAll(v.workTypes);
		}
		// Materials are outside the loop because they are not a HashSet: MaterialIdLookups does
		// its own union, and the result takes that object.
		result.materials = materials.unionWith(o.materials);
		return result;
	}
}
