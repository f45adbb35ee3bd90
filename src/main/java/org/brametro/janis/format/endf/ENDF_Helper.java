package org.brametro.janis.format.endf;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * Small helpers shared by the ENDF readers.
 */
public final class ENDF_Helper
{
    private ENDF_Helper()
    {
    }

    /**
     * An integer held in a floating field (ZA, ZAI...). A value with a fraction is rounded to the
     * nearest integer with a warning; a value outside the int range is an error.
     *
     * @param ctx context warned of a rounded value, may be null
     */
    public static int intField(FormatFilterContext ctx, BigDecimal value, String fieldName) throws ENDF_Exception
    {
        // HALF_UP rounds halves away from zero: 26.5 gives 27 and -26.5 gives -27.
        final BigDecimal rounded = value.setScale(0, RoundingMode.HALF_UP);
        // compareTo ignores scale, so 26.00 equals 26 and gives no warning; equals would see them
        // as different.
        if (rounded.compareTo(value) != 0 && ctx != null)
        {
            ctx.warning("Non integer " + fieldName + " rounded", fieldName + "=" + value + " taken as " + rounded);
        }
        try
        {
            // Throws for values beyond the int range, e.g. 3e9, and that becomes an ENDF_Exception
            // below.
            return rounded.intValueExact();
        }
        catch (ArithmeticException e)
        {
            throw new ENDF_Exception("Integer expected for " + fieldName, fieldName + "=" + value);
        }
    }
}
