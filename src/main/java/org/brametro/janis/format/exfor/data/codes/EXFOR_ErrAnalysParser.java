/*
 * Turns ERR-ANALYS text into an EXFOR_ErrAnalys by splitting it on commas. The first field is
 * resolved as a data heading, the second and third as optional numbers, and the fourth as an
 * optional correlation code or coefficient. Too many fields or a bad number throws
 * EXFOR_Exception, while an inverted range or an unknown correlation letter only adds a warning.
 */
package org.brametro.janis.format.exfor.data.codes;

import java.math.BigDecimal;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.format.FormatWarnings;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of ERR-ANALYS coded information "(heading,min,max,correlation)"; all fields but the
 * heading may be empty.
 */
public class EXFOR_ErrAnalysParser
{
    private EXFOR_ErrAnalysParser()
    {
    }

    public static EXFOR_ErrAnalys parse(ArcDicProvider dicProvider, String exforString, FormatWarnings warnings) throws EXFOR_Exception
    {
        // A limit of -1 keeps trailing empty fields, so "ERR-1,,," gives four fields, with min,
        // max and correlation left null.
        final String[] fields = exforString.split(",", -1);
        if (fields.length > 4)
        {
            throw new EXFOR_Exception("[ERR-ANALYS] : too many fields", exforString);
        }
        // fields[0] always exists because split returns at least one element; the heading lookup
        // is shared with MISC-COL parsing.
        final DataHeadingCode heading = EXFOR_MiscColParser.lookupHeading(dicProvider, "ERR-ANALYS", fields[0].trim());
        final BigDecimal min = fields.length > 1 ? parseNumber(fields[1], exforString) : null;
        final BigDecimal max = fields.length > 2 ? parseNumber(fields[2], exforString) : null;
        // compareTo compares by value, so 1.5 and 1.50 count as equal; min 2 with max 1 only
        // warns, and the entry is still built.
        if (min != null && max != null && min.compareTo(max) > 0)
        {
            warnings.addWarning("[ERR-ANALYS] : minimum greater than maximum", exforString);
        }
        EXFOR_ErrAnalys.Correlation correlation = null;
        if (fields.length > 3)
        {
            final String corr = fields[3].trim();
            // A single letter is kept as a code even when it is not F, P or U; anything longer,
            // such as 0.8, must parse as a number or the parse fails.
            if (corr.length() == 1 && Character.isLetter(corr.charAt(0)))
            {
                correlation = new EXFOR_ErrAnalys.Correlation(corr.charAt(0));
                if ("FPU".indexOf(corr.charAt(0)) < 0)
                {
                    warnings.addWarning("[ERR-ANALYS] : unknown correlation property", corr);
                }
            }
            else if (corr.length() > 0)
            {
                correlation = new EXFOR_ErrAnalys.Correlation(parseNumber(corr, exforString));
            }
        }
        return new EXFOR_ErrAnalys(exforString, heading, min, max, correlation);
    }

    /**
     * An empty field gives <code>null</code>.
     */
    private static BigDecimal parseNumber(String field, String exforString) throws EXFOR_Exception
    {
        final String trimmed = field.trim();
        if (trimmed.length() == 0)
        {
            return null;
        }
        try
        {
            return new BigDecimal(trimmed);
        }
        catch (NumberFormatException e)
        {
            throw new EXFOR_Exception("[ERR-ANALYS] : bad number", exforString, e);
        }
    }
}
