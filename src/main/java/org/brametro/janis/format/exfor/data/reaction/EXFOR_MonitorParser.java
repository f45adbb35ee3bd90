/*
 * Splits MONITOR text into an optional heading in leading parentheses and a reaction, which
 * EXFOR_ReactionParser parses with the same warnings. Example: "(MONIT1)92-U-235(N,F),,SIG" gives
 * heading "MONIT1" and the reaction after ')'.
 */
package org.brametro.janis.format.exfor.data.reaction;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.format.FormatWarnings;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeParserSupport;

/**
 * Parser of MONITOR coded information: "(MONIT1)reaction" or a reaction alone.
 */
public class EXFOR_MonitorParser
{
    private EXFOR_MonitorParser()
    {
    }

    public static EXFOR_Monitor parse(ArcDicProvider dicProvider, String exforString, FormatWarnings warnings) throws EXFOR_Exception
    {
        String heading = null;
        String reactionStr = exforString;
        // A leading "(MONIT...)" with nothing nested gives the heading; a leading "((" is a
        // combination of reactions.
        if (exforString.startsWith("(") && !exforString.startsWith("(("))
        {
            // Position of the parenthesis that closes the leading one.
            final int iClose = EXFOR_BIBCodeParserSupport.findClosingParenthesis(exforString, 0);
            final String inside = exforString.substring(1, iClose);
            // A leading group holding a comma or a nested parenthesis is itself a reaction, so the
            // whole string is left for the reaction parser.
            if (inside.indexOf('(') < 0 && inside.indexOf(',') < 0)
            {
                heading = inside.trim();
                reactionStr = exforString.substring(iClose + 1);
                // An unexpected heading is kept, and only a warning is added.
                if (!heading.startsWith("MONIT"))
                {
                    warnings.addWarning("[MONITOR] : unexpected data heading", heading);
                }
            }
        }
        final EXFOR_Reaction reaction = EXFOR_ReactionParser.parse(dicProvider, reactionStr, warnings);
        return new EXFOR_Monitor(exforString, heading, reaction);
    }
}
