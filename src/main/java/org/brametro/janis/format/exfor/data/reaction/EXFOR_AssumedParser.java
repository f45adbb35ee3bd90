/*
 * Splits ASSUMED text at its first comma into a heading and a reaction string, which
 * EXFOR_ReactionParser parses with the same warnings object.
 */
package org.brametro.janis.format.exfor.data.reaction;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.format.FormatWarnings;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of ASSUMED coded information: "ASSUM1,reaction".
 */
public class EXFOR_AssumedParser
{
    private EXFOR_AssumedParser()
    {
    }

    public static EXFOR_Assumed parse(ArcDicProvider dicProvider, String exforString, FormatWarnings warnings) throws EXFOR_Exception
    {
        final int iComma = exforString.indexOf(',');
        // -1 means no comma and 0 an empty heading; both are refused.
        if (iComma <= 0)
        {
            throw new EXFOR_Exception("[ASSUMED] : data heading expected before the reaction", exforString);
        }
        final String heading = exforString.substring(0, iComma).trim();
        // A '(' before the first comma shows the text starts with a reaction such as
        // "92-U-235(N,F)", so the heading is missing.
        if (heading.indexOf('(') >= 0)
        {
            throw new EXFOR_Exception("[ASSUMED] : data heading expected before the reaction", exforString);
        }
        // A heading other than ASSUM... only adds a warning, and parsing goes on.
        if (!heading.startsWith("ASSUM"))
        {
            warnings.addWarning("[ASSUMED] : unexpected data heading", heading);
        }
        final EXFOR_Reaction reaction = EXFOR_ReactionParser.parse(dicProvider, exforString.substring(iComma + 1), warnings);
        return new EXFOR_Assumed(exforString, heading, reaction);
    }
}
