/*
 * Parses DECAY-MON text by reusing the DECAY-DATA helpers. The leading parenthesis becomes the
 * monitor heading, and the rest goes through the shared nuclide, half-life and radiation reader
 * under the "DECAY-MON" keyword. Both keywords therefore accept exactly the same layout after the
 * prefix.
 */
package org.brametro.janis.format.exfor.data.decay;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of DECAY-MON coded information "(MONIT1)nuclide,half-life,type,energy,abundance,...".
 */
public class EXFOR_DecayMonParser
{
    private EXFOR_DecayMonParser()
    {
    }

    public static EXFOR_DecayMon parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final String[] headingAndRest = EXFOR_DecayDataParser.splitLeadingParenthesis(exforString);
        return new EXFOR_DecayMon(exforString, headingAndRest[0], EXFOR_DecayDataParser.parseCommon(dicProvider, "DECAY-MON", headingAndRest[1]));
    }
}
