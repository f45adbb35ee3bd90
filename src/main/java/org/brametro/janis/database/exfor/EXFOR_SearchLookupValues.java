/*
 * Collects the distinct values an EXFOR base holds for each search field, so they can be offered
 * as choices. Values arrive through the add methods, which merge into sets, so calling them again
 * or with repeated values only grows each set by the new elements. The getters hand out read-only
 * views of the live sets. unionWith builds a third object from two, only reading the sets of both
 * inputs, and the two material fields are MaterialIdLookups combined through their own union.
 */
package org.brametro.janis.database.exfor;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brametro.janis.data.StringCode;
import org.brametro.janis.data.dictionaries.codes.KeywordCode;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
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
import org.brametro.janis.format.exfor.data.reaction.SF3Process;

/**
 * Values found in an EXFOR base, offered as choices in the search criteria.
 */
public class EXFOR_SearchLookupValues implements SearchLookupValues
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * A quantity of dictionary 236 and its web quantity.
     */
    public static class QuantityWebQuantity implements Serializable
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final NewQuantityCode quantityCode;

        private final WebQuantityCode webQuantityCode;

        public QuantityWebQuantity(NewQuantityCode quantityCode, WebQuantityCode webQuantityCode)
        {
            this.quantityCode = quantityCode;
            this.webQuantityCode = webQuantityCode;
        }

        public NewQuantityCode getQuantityCode()
        {
            return quantityCode;
        }

        public WebQuantityCode getWebQuantityCode()
        {
            return webQuantityCode;
        }

        @Override
        public boolean equals(Object o)
        {
            // There is no identity shortcut: an object equals itself through the field comparison,
            // and null is not an instance, so it gives false.
            if (!(o instanceof QuantityWebQuantity))
            {
                return false;
            }
            QuantityWebQuantity other = (QuantityWebQuantity) o;
            // Both codes must match; the pair is the set element, so a quantity seen with two web
            // quantities gives two entries in quantityWebQuantities.
            return quantityCode.equals(other.quantityCode) && webQuantityCode.equals(other.webQuantityCode);
        }

        @Override
        public int hashCode()
        {
            // Combines the same two fields as equals, so equal pairs hash alike and HashSet drops
            // duplicates.
            return quantityCode.hashCode() * 31 + webQuantityCode.hashCode();
        }

        @Override
        public String toString()
        {
            // Web quantity key first, then the quantity key, split by a colon.
            return webQuantityCode.getKey() + ":" + quantityCode.getKey();
        }
    }

    /**
     * Each set field is final and only grows; getters wrap it, so callers see later additions but
     * cannot change it.
     */
    private final Set<AreaId> areas = new HashSet<>();
    private final Set<CountryId> countries = new HashSet<>();
    private final Set<QuantityWebQuantity> quantityWebQuantities = new HashSet<>();
    private final Set<ReferenceType> referenceTypes = new HashSet<>();
    private final Set<BookCode> books = new HashSet<>();
    private final Set<ConferenceCode> conferenceCodes = new HashSet<>();
    private final Set<JournalCode> journals = new HashSet<>();
    private final Set<ReportCode> reports = new HashSet<>();
    /**
     * Not final: unionWith replaces both material lookups with the result of
     * MaterialIdLookups.unionWith rather than adding to them.
     */
    private MaterialIdLookups productMaterials = new MaterialIdLookups();
    private MaterialIdLookups targetMaterials = new MaterialIdLookups();
    private final Set<IncidentProjectileCode> incidentParticles = new HashSet<>();
    private final Set<SF3Process> processes = new HashSet<>();
    private final Set<InstituteCode> institutes = new HashSet<>();
    /**
     * Per keyword, the codes seen for it; each value set is created here by addCodedKeywords and
     * never taken from a caller.
     */
    private final Map<KeywordCode, Set<StringCode>> codedKeywords = new HashMap<>();

    public void addAreas(Set<AreaId> values)
    {
        // Adding merges: values already present are ignored, and the given set is only read, not
        // kept.
        areas.addAll(values);
    }

    public void addCountries(Set<CountryId> values)
    {
        countries.addAll(values);
    }

    public void addQuantityWebQuantities(Set<QuantityWebQuantity> values)
    {
        quantityWebQuantities.addAll(values);
    }

    public void addReferenceTypes(Set<ReferenceType> values)
    {
        referenceTypes.addAll(values);
    }

    public void addBooks(Set<BookCode> values)
    {
        books.addAll(values);
    }

    public void addConferenceCodes(Set<ConferenceCode> values)
    {
        conferenceCodes.addAll(values);
    }

    public void addJournals(Set<JournalCode> values)
    {
        journals.addAll(values);
    }

    public void addReports(Set<ReportCode> values)
    {
        reports.addAll(values);
    }

    public void addProductMaterials(Set<MaterialId> values)
    {
        // Delegates to MaterialIdLookups, unlike the other add methods, which fill plain HashSets.
        productMaterials.addAll(values);
    }

    public void addTargetMaterials(Set<MaterialId> values)
    {
        targetMaterials.addAll(values);
    }

    public void addIncidentParticles(Set<IncidentProjectileCode> values)
    {
        incidentParticles.addAll(values);
    }

    public void addProcesses(Set<SF3Process> values)
    {
        processes.addAll(values);
    }

    public void addInstitutes(Set<InstituteCode> values)
    {
        institutes.addAll(values);
    }

    /**
     * The codes of each keyword are merged with those already known.
     */
    public void addCodedKeywords(Map<KeywordCode, Set<StringCode>> values)
    {
        // Example: known {K1:{a}}, given {K1:{b}, K2:{c}} gives {K1:{a,b}, K2:{c}}. Existing sets
        // are extended in place rather than replaced, so no code is lost.
        for (Map.Entry<KeywordCode, Set<StringCode>> e : values.entrySet())
        {
            Set<StringCode> codes = codedKeywords.get(e.getKey());
            if (codes == null)
            {
                // The new set is stored before codes are added, so the line below fills the very
                // set held in the map.
                codedKeywords.put(e.getKey(), codes = new HashSet<>());
            }
            codes.addAll(e.getValue());
        }
    }

    public Set<AreaId> getAreas()
    {
        // A read-only view, not a copy: later add calls show through it.
        return Collections.unmodifiableSet(areas);
    }

    public Set<CountryId> getCountries()
    {
        return Collections.unmodifiableSet(countries);
    }

    public Set<QuantityWebQuantity> getQuantityWebQuantities()
    {
        return Collections.unmodifiableSet(quantityWebQuantities);
    }

    public Set<ReferenceType> getReferenceTypes()
    {
        return Collections.unmodifiableSet(referenceTypes);
    }

    public Set<BookCode> getBooks()
    {
        return Collections.unmodifiableSet(books);
    }

    public Set<ConferenceCode> getConferenceCodes()
    {
        return Collections.unmodifiableSet(conferenceCodes);
    }

    public Set<JournalCode> getJournals()
    {
        return Collections.unmodifiableSet(journals);
    }

    public Set<ReportCode> getReports()
    {
        return Collections.unmodifiableSet(reports);
    }

    public MaterialIdLookups getProductMaterials()
    {
        // Returned as is, unlike the other getters, so the caller holds the live lookup object.
        return productMaterials;
    }

    public MaterialIdLookups getTargetMaterials()
    {
        return targetMaterials;
    }

    public Set<IncidentProjectileCode> getIncidentParticles()
    {
        return Collections.unmodifiableSet(incidentParticles);
    }

    public Set<SF3Process> getProcesses()
    {
        return Collections.unmodifiableSet(processes);
    }

    public Set<InstituteCode> getInstitutes()
    {
        return Collections.unmodifiableSet(institutes);
    }

    public Map<KeywordCode, Set<StringCode>> getCodedKeywords()
    {
        // Only the map is wrapped; its value sets are the stored HashSets themselves.
        return Collections.unmodifiableMap(codedKeywords);
    }

    @Override
    public SearchLookupValues unionWith(SearchLookupValues other)
    {
        // other must be an EXFOR_SearchLookupValues, or the cast throws ClassCastException.
        EXFOR_SearchLookupValues o = (EXFOR_SearchLookupValues) other;
        EXFOR_SearchLookupValues result = new EXFOR_SearchLookupValues();
        // Looping over both objects fills the result with the union of each field; duplicates fall
        // away in the sets.
        EXFOR_SearchLookupValues[] both = { this, o };
        for (EXFOR_SearchLookupValues v : both)
        {
            result.areas.addAll(v.areas);
            result.countries.addAll(v.countries);
            result.quantityWebQuantities.addAll(v.quantityWebQuantities);
            result.referenceTypes.addAll(v.referenceTypes);
            result.books.addAll(v.books);
            result.conferenceCodes.addAll(v.conferenceCodes);
            result.journals.addAll(v.journals);
            result.reports.addAll(v.reports);
            result.incidentParticles.addAll(v.incidentParticles);
            result.processes.addAll(v.processes);
            result.institutes.addAll(v.institutes);
            // Going through addCodedKeywords merges codes per keyword and gives the result its own
            // sets instead of sharing those of the inputs.
            result.addCodedKeywords(v.codedKeywords);
        }
        // Materials are merged once, after the loop, through the MaterialIdLookups union instead
        // of the add methods.
        result.productMaterials = productMaterials.unionWith(o.productMaterials);
        result.targetMaterials = targetMaterials.unionWith(o.targetMaterials);
        return result;
    }
}
