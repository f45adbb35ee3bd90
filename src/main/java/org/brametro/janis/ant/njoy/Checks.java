/*
 * Static validation helpers for task parameters. Each check returns quietly when the value is
 * acceptable and otherwise throws an Ant BuildException whose message names the parameter by its
 * label, so the build stops with a readable reason. There are checks for tape numbers, for values
 * in a set or a range, and for required parameters that are null or zero.
 */
package org.brametro.janis.ant.njoy;

import java.math.BigDecimal;

import org.apache.tools.ant.BuildException;
import org.brametro.tools.StringToolbox;

public abstract class Checks implements NJOYModule
{
    /**
     * Only zero is rejected, and only when allowZero is false; negative tape numbers pass.
     */
    public static void checkValidTape(final String label, final int tape, final boolean allowZero)
    {
        if ((tape == 0) && !allowZero)
        {
            throw new BuildException("0 is not a valid value for " + label);
        }
    }

    /**
     * Linear scan of allowed, so an empty array rejects every value. E.g. value 3 with allowed {1,
     * 2} throws, listing the allowed values through StringToolbox.join.
     */
    public static void checkValidValue(final String label, final int value, final int[] allowed)
    {
        for (int i = 0; i < allowed.length; i++)
        {
            if (value == allowed[i])
            {
                return;
            }
        }

        throw new BuildException(value + " is not a valid value for " + label + ", valid values are : "
                                         + StringToolbox.join(",", allowed));
    }

    /**
     * Both bounds are inclusive: with min 1 and max 4, both 1 and 4 pass, while 0 and 5 throw.
     */
    public static void checkValidValue(final String label, final int value, final int min, final int max)
    {
        if ((value < min) || (value > max))
        {
            throw new BuildException(value + " is not a valid value for " + label + ", valid values are " + min + "-"
                                             + max);
        }
    }

    public static void required(final String label, final Integer parameter)
    {
        if (parameter == null)
        {
            throw new BuildException(label + " is required");
        }
    }

    public static void required(final String label, final BigDecimal parameter)
    {
        if (parameter == null)
        {
            throw new BuildException(label + " is required");
        }
    }

    public static void required(final String label, final Double parameter)
    {
        if (parameter == null)
        {
            throw new BuildException(label + " is required");
        }
    }

    /**
     * For int parameters, zero stands for absent. whenStr is added to the message to name the
     * condition under which the value is needed.
     */
    public static void required(final String label, final String whenStr, final int parameter)
    {
        if (parameter == 0)
        {
            throw new BuildException(label + " is required when " + whenStr);
        }
    }
}
