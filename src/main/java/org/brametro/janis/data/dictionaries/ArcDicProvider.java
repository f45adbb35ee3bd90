package org.brametro.janis.data.dictionaries;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.data.dictionaries.cinda.DicAlphabeticEnergyCodes;
import org.brametro.janis.data.dictionaries.cinda.DicCindaReaderCodes;
import org.brametro.janis.data.dictionaries.cinda.DicNewCindaQuantityCodes;
import org.brametro.janis.data.dictionaries.cinda.DicOldNewCindaQuantityCodes;
import org.brametro.janis.data.dictionaries.cinda.DicWorkTypes;
import org.brametro.janis.data.dictionaries.codes.DicCompoundCodes;
import org.brametro.janis.data.dictionaries.codes.DicDataHeadingCodes;
import org.brametro.janis.data.dictionaries.codes.DicDataLibrariesCodes;
import org.brametro.janis.data.dictionaries.codes.DicDataTypeCodes;
import org.brametro.janis.data.dictionaries.codes.DicDataUnitCodes;
import org.brametro.janis.data.dictionaries.codes.DicElementCodes;
import org.brametro.janis.data.dictionaries.codes.DicKeywordCodes;
import org.brametro.janis.data.dictionaries.codes.DicParticlesCodes;
import org.brametro.janis.data.dictionaries.codes.DicProcessCodes;
import org.brametro.janis.data.dictionaries.codes.HistoryCode;
import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.data.dictionaries.institutes.DicInstituteCodes;
import org.brametro.janis.data.dictionaries.institutes.FacilityCode;
import org.brametro.janis.data.dictionaries.quantities.DicNewQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.DicNewReactionTypeCodes;
import org.brametro.janis.data.dictionaries.quantities.DicWebQuantityCodes;
import org.brametro.janis.data.dictionaries.references.DicBookCodes;
import org.brametro.janis.data.dictionaries.references.DicConferenceCodes;
import org.brametro.janis.data.dictionaries.references.DicJournalCodes;
import org.brametro.janis.data.dictionaries.references.DicReferenceTypes;
import org.brametro.janis.data.dictionaries.references.DicReportCodes;
import org.brametro.janis.data.dictionaries.references.RelatedReferenceCode;

/**
 * Source of the archive dictionaries (numbered as the EXFOR ones: 2 keywords, 3 institutes,
 * 24 data headings, 33 particles, 236 quantities...). Subclasses read the raw dictionaries;
 * this class gives them with their typed codes.
 */
public abstract class ArcDicProvider
{
    /** Method dictionary */
    private static final int DIC_METHODS = 21;
    /** Analysis dictionary */
    private static final int DIC_ANALYSIS = 23;
    /** Facility dictionary */
    private static final int DIC_FACILITIES = 18;
    /** Unit families dictionary */
    private static final int DIC_UNIT_FAMILIES = 26;

    /**
     * Adapters built so far, by dictionary number; each number is adapted once and then reused.
     */
    private final Map<Integer, ArcDicAdapter> adapters = new HashMap<Integer, ArcDicAdapter>();

    /**
     * @return true if the dictionary of that number can be read
     */
    public abstract boolean hasDictionary(int dicNumber);

    /**
     * @return the dictionary of that number
     * @throws IllegalArgumentException if there is no such dictionary
     */
    public abstract ArcDic getRawDictionary(int dicNumber);

    /**
     * @return the adapter of a dictionary, with the typed codes of its number
     */
    private static ArcDicAdapter createAdapter(ArcDic dic)
    {
        // The typed getters below cast the result for their number, so each case must keep
        // returning that class; changing one makes its getter throw ClassCastException.
        switch (dic.getDicNumber()) {
        case 2:
            return new DicKeywordCodes(dic);
        case 3:
            return new DicInstituteCodes(dic);
        case 4:
            return new DicReferenceTypes(dic);
        case 5:
            return new DicJournalCodes(dic);
        case 6:
            return new DicReportCodes(dic);
        case 7:
            return new DicConferenceCodes(dic);
        case 8:
            return new DicElementCodes(dic);
        case 15:
            // Numbers 15 to 18 get typed entries through anonymous subclasses whose type is still
            // ArcDicAdapter, so a getter for one of them can only return ArcDicAdapter, as
            // getFacilityCodes does.
            return new ArcDicAdapter(dic) {
                @Override
                protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
                {
                    return new HistoryCode(entry);
                }
            };
        case 16:
            return new ArcDicAdapter(dic) {
                @Override
                protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
                {
                    return new StatusCode(entry);
                }
            };
        case 17:
            return new ArcDicAdapter(dic) {
                @Override
                protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
                {
                    return new RelatedReferenceCode(entry);
                }
            };
        case DIC_FACILITIES:
            return new ArcDicAdapter(dic) {
                @Override
                protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
                {
                    return new FacilityCode(entry);
                }
            };
        case 24:
            return new DicDataHeadingCodes(dic);
        case 25:
            return new DicDataUnitCodes(dic);
        case 30:
            return new DicProcessCodes(dic);
        case 33:
            return new DicParticlesCodes(dic);
        case 35:
            return new DicDataTypeCodes(dic);
        case 45:
            return new DicNewCindaQuantityCodes(dic);
        case 47:
            return new DicCindaReaderCodes(dic);
        case 48:
            return new DicAlphabeticEnergyCodes(dic);
        case 52:
            return new DicWorkTypes(dic);
        case 113:
            return new DicWebQuantityCodes(dic);
        case 144:
            return new DicDataLibrariesCodes(dic);
        case 207:
            return new DicBookCodes(dic);
        case 209:
            return new DicCompoundCodes(dic);
        case 213:
            return new DicNewReactionTypeCodes(dic);
        case 235:
            return new DicOldNewCindaQuantityCodes(dic);
        case 236:
            return new DicNewQuantityCodes(dic);
        // Any other number, including 21, 23 and 26, gets plain codes that name no column but
        // expansion.
        default:
            return new ArcDicAdapter(dic);
        }
    }

    /**
     * @return the dictionary of that number, with its typed codes
     * @throws IllegalArgumentException if there is no such dictionary
     */
    public synchronized ArcDicAdapter getDictionary(int dicNumber)
    {
        // Synchronized, so concurrent first requests build only one adapter per number.
        ArcDicAdapter result = adapters.get(dicNumber);
        if (result == null) {
            // If getRawDictionary throws, nothing is cached, and a later call tries again.
            result = createAdapter(getRawDictionary(dicNumber));
            adapters.put(dicNumber, result);
        }
        return result;
    }

    /**
     * @return the dictionary 2 (keywords (information identifiers))
     */
    public DicKeywordCodes getKeywordCodes()
    {
        // The first call for a number reads the raw dictionary; later calls reuse the cached
        // adapter.
        return (DicKeywordCodes) getDictionary(2);
    }

    /**
     * @return the dictionary 3 (institutes)
     */
    public DicInstituteCodes getInstituteCodes()
    {
        return (DicInstituteCodes) getDictionary(3);
    }

    /**
     * @return the dictionary 4 (reference types)
     */
    public DicReferenceTypes getReferenceTypes()
    {
        return (DicReferenceTypes) getDictionary(4);
    }

    /**
     * @return the dictionary 5 (journals)
     */
    public DicJournalCodes getJournalCodes()
    {
        return (DicJournalCodes) getDictionary(5);
    }

    /**
     * @return the dictionary 6 (reports)
     */
    public DicReportCodes getReportCodes()
    {
        return (DicReportCodes) getDictionary(6);
    }

    /**
     * @return the dictionary 7 (conferences)
     */
    public DicConferenceCodes getConferenceCodes()
    {
        return (DicConferenceCodes) getDictionary(7);
    }

    /**
     * @return the dictionary 8 (elements)
     */
    public DicElementCodes getElementCodes()
    {
        return (DicElementCodes) getDictionary(8);
    }

    /**
     * @return the dictionary 24 (data headings)
     */
    public DicDataHeadingCodes getDataHeadingCodes()
    {
        // Dictionary 24 has seven columns in ArcDicDics, with data_heading as the key.
        return (DicDataHeadingCodes) getDictionary(24);
    }

    /**
     * @return the dictionary 25 (data units)
     */
    public DicDataUnitCodes getDataUnitCodes()
    {
        return (DicDataUnitCodes) getDictionary(25);
    }

    /**
     * @return the dictionary 30 (processes)
     */
    public DicProcessCodes getProcessCodes()
    {
        return (DicProcessCodes) getDictionary(30);
    }

    /**
     * @return the dictionary 33 (particles)
     */
    public DicParticlesCodes getParticlesCodes()
    {
        return (DicParticlesCodes) getDictionary(33);
    }

    /**
     * @return the dictionary 35 (data types)
     */
    public DicDataTypeCodes getDataTypeCodes()
    {
        return (DicDataTypeCodes) getDictionary(35);
    }

    /**
     * @return the dictionary 45 (CINDA quantities)
     */
    public DicNewCindaQuantityCodes getNewCindaQuantityCodes()
    {
        return (DicNewCindaQuantityCodes) getDictionary(45);
    }

    /**
     * @return the dictionary 47 (CINDA readers)
     */
    public DicCindaReaderCodes getCindaReaderCodes()
    {
        return (DicCindaReaderCodes) getDictionary(47);
    }

    /**
     * @return the dictionary 48 (CINDA alphabetic energies)
     */
    public DicAlphabeticEnergyCodes getAlphabeticEnergyCodes()
    {
        return (DicAlphabeticEnergyCodes) getDictionary(48);
    }

    /**
     * @return the dictionary 52 (CINDA work types)
     */
    public DicWorkTypes getWorkTypes()
    {
        return (DicWorkTypes) getDictionary(52);
    }

    /**
     * @return the dictionary 113 (web quantities)
     */
    public DicWebQuantityCodes getWebQuantityCodes()
    {
        return (DicWebQuantityCodes) getDictionary(113);
    }

    /**
     * @return the dictionary 144 (data libraries)
     */
    public DicDataLibrariesCodes getDataLibrariesCodes()
    {
        return (DicDataLibrariesCodes) getDictionary(144);
    }

    /**
     * @return the dictionary 207 (books)
     */
    public DicBookCodes getBookCodes()
    {
        return (DicBookCodes) getDictionary(207);
    }

    /**
     * @return the dictionary 209 (compounds)
     */
    public DicCompoundCodes getCompoundCodes()
    {
        return (DicCompoundCodes) getDictionary(209);
    }

    /**
     * @return the dictionary 213 (reaction types)
     */
    public DicNewReactionTypeCodes getNewReactionTypeCodes()
    {
        return (DicNewReactionTypeCodes) getDictionary(213);
    }

    /**
     * @return the dictionary 235 (old to new CINDA quantities)
     */
    public DicOldNewCindaQuantityCodes getOldNewCindaQuantityCodes()
    {
        // Its columns in ArcDicDics are old_quantity as the key, then cinda_quantity and
        // expansion.
        return (DicOldNewCindaQuantityCodes) getDictionary(235);
    }

    /**
     * @return the dictionary 236 (quantities)
     */
    public DicNewQuantityCodes getNewQuantityCodes()
    {
        return (DicNewQuantityCodes) getDictionary(236);
    }

    /**
     * @return the dictionary 21 (methods)
     */
    public ArcDicAdapter getMethodCodes()
    {
        // Dictionaries 21, 23 and 26 have no typed class and come from the default case.
        return getDictionary(DIC_METHODS);
    }

    /**
     * @return the dictionary 23 (analysis)
     */
    public ArcDicAdapter getAnalysisCodes()
    {
        return getDictionary(DIC_ANALYSIS);
    }

    /**
     * @return the dictionary 18 (facilities), of FacilityCode entries
     */
    public ArcDicAdapter getFacilityCodes()
    {
        // Built by the anonymous subclass of case DIC_FACILITIES, so its entries are FacilityCode
        // instances.
        return getDictionary(DIC_FACILITIES);
    }

    /**
     * @return the dictionary 26 (unit families)
     */
    public ArcDicAdapter getUnitFamilyCodes()
    {
        return getDictionary(DIC_UNIT_FAMILIES);
    }
}
