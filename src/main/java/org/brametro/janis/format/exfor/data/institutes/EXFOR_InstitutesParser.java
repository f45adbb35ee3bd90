/*
 * Splits INSTITUTE text on commas and turns each piece into an EXFOR_Institute, kept in written
 * order inside one EXFOR_BIBCodedInformation. The facility parser also calls parseInstitute for
 * the institute named beside a facility.
 */
package org.brametro.janis.format.exfor.data.institutes;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.institutes.DicInstituteCodes;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;

/**
 * Parser of INSTITUTE coded information: institutes of dictionary 3 separated by commas.
 */
public class EXFOR_InstitutesParser
{
    private EXFOR_InstitutesParser()
    {
    }

    public static EXFOR_BIBCodedInformation parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final EXFOR_BIBCodedInformation result = new EXFOR_BIBCodedInformation(exforString);
        // The limit -1 keeps empty pieces: "1USABNL," gives an empty second piece, which
        // parseInstitute rejects instead of dropping it.
        for (String code : exforString.split(",", -1))
        {
            result.add(parseInstitute(dicProvider, code));
        }
        return result;
    }

    /**
     * One institute code; trailing blanks are ignored, leading ones are part of the code.
     */
    static EXFOR_Institute parseInstitute(ArcDicProvider dicProvider, String code) throws EXFOR_Exception
    {
        String c = code;
        // Only spaces at the end are stripped, so " 1USABNL" keeps its leading blank and is looked
        // up with it.
        while (c.endsWith(" "))
        {
            c = c.substring(0, c.length() - 1);
        }
        // A code made only of blanks is refused before any dictionary lookup.
        if (c.trim().length() == 0)
        {
            throw new EXFOR_Exception("[INSTITUTE] : empty institute code");
        }
        final DicInstituteCodes dic = dicProvider.getInstituteCodes();
        if (!dic.containsKey(c))
        {
            throw new EXFOR_Exception("Unknown institute", c);
        }
        return new EXFOR_Institute(dic.getInstituteCode(c));
    }
}
