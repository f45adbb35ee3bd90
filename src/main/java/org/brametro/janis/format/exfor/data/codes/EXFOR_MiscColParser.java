/*
 * Turns MISC-COL text into an EXFOR_MiscCol. It trims the text, rejects any comma, and resolves
 * what is left against the data-heading dictionary that dicProvider supplies. The lookup sits in a
 * package-level helper, so the ANG-SEC, EN-SEC and MOM-SEC parser resolves its headings the same
 * way, with its own keyword in the error messages.
 */
package org.brametro.janis.format.exfor.data.codes;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DicDataHeadingCodes;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of MISC-COL coded information: a data heading, e.g. "MISC1".
 */
public class EXFOR_MiscColParser
{
    private EXFOR_MiscColParser()
    {
    }

    public static EXFOR_MiscCol parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final String headingStr = exforString.trim();
        // A comma means more than one heading was coded, e.g. "MISC1,MISC2", which this keyword
        // does not accept; the untrimmed text is reported.
        if (headingStr.indexOf(',') >= 0)
        {
            throw new EXFOR_Exception("[MISC-COL] : a single data heading expected", exforString);
        }
        return new EXFOR_MiscCol(exforString, lookupHeading(dicProvider, "MISC-COL", headingStr));
    }

    /**
     * Data heading of dictionary 24.
     */
    static DataHeadingCode lookupHeading(ArcDicProvider dicProvider, String keyword, String headingStr) throws EXFOR_Exception
    {
        // Empty text is rejected before the dictionary is consulted, so a blank field is reported
        // as missing rather than as unknown.
        if (headingStr.length() == 0)
        {
            throw new EXFOR_Exception("[" + keyword + "] : missing data heading");
        }
        final DicDataHeadingCodes dic = dicProvider.getDataHeadingCodes();
        // containsKey is checked first, so an absent heading raises EXFOR_Exception naming the
        // heading text before getDataHeadingCode is ever asked for it.
        if (!dic.containsKey(headingStr))
        {
            throw new EXFOR_Exception("[" + keyword + "] : unknown data heading", headingStr);
        }
        return dic.getDataHeadingCode(headingStr);
    }
}
