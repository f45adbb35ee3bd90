package org.brametro.janis.format.exfor.data.institutes;

import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.institutes.FacilityCode;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;

/**
 * Parser of FACILITY coded information: facilities of dictionary 18 separated by commas, or a
 * facility and the institute where it stands, "CYCLO,1USABNL".
 */
public class EXFOR_FacilityParser
{
    /** Dictionary of facilities */
    private static final int DICTIONARY_FACILITY = 18;

    private EXFOR_FacilityParser()
    {
    }

    public static EXFOR_BIBAbstractCodedInformation parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final ArcDicAdapter dic = dicProvider.getDictionary(DICTIONARY_FACILITY);
        // The limit -1 keeps trailing empty strings, so a stray comma gives an empty code and an
        // exception rather than being dropped.
        final String[] codes = exforString.split(",", -1);
        // A second code that is an institute (7 characters starting with the area digit) tells
        // where the facility stands.
        if (codes.length == 2 && !dic.containsKey(codes[1].trim()) && dicProvider.getInstituteCodes().containsKey(codes[1].trim()))
        {
            // Reached only when the second code is not a facility: a code in both dictionaries is
            // read as a facility list.
            final EXFOR_Facility facility = parseFacility(dic, codes[0]);
            final EXFOR_Institute institute = EXFOR_InstitutesParser.parseInstitute(dicProvider, codes[1]);
            return new EXFOR_FacilityInstitute(exforString, facility, institute);
        }
        // Otherwise every code, even a single one, must be a facility of dictionary 18.
        final EXFOR_BIBCodedInformation result = new EXFOR_BIBCodedInformation(exforString);
        for (String code : codes)
        {
            result.add(parseFacility(dic, code));
        }
        return result;
    }

    private static EXFOR_Facility parseFacility(ArcDicAdapter dic, String code) throws EXFOR_Exception
    {
        // Blanks on both sides are ignored for facilities, unlike institutes.
        final String c = code.trim();
        if (c.length() == 0)
        {
            throw new EXFOR_Exception("[FACILITY] : empty facility code");
        }
        if (!dic.containsKey(c))
        {
            throw new EXFOR_Exception("Unknown facility", c);
        }
        return new EXFOR_Facility(c, (FacilityCode) dic.getEntryAdapter(c));
    }
}
