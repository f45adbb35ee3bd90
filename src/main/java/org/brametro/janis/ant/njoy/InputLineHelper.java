/*
 * Writes one input card of trailing optional values, where a null value ends the card early with a
 * slash.
 */
package org.brametro.janis.ant.njoy;

import org.apache.tools.ant.BuildException;

public class InputLineHelper
{
    /**
     * Each value before the first null is written followed by a space. At the first null, a slash
     * is written and the scan stops, but only after checking that no later value is set. E.g. {1,
     * 2, null} gives "1 2 /", and {1, null, 3} throws, naming the second and third labels. All
     * non-null values give "1 2 3 " with no slash. The line always ends with a newline.
     */
    public static void optionalParams(final StringBuilder sb, final String[] labels, final Object[] values)
    {
        if (labels.length != values.length)
        {
            throw new IllegalArgumentException("labels.length != values.length");
        }
        OUTER: for (int i = 0; i < values.length; i++)
        {
            if (values[i] == null)
            {
                for (int j = i + 1; j < values.length; j++)
                {
                    if (values[j] != null)
                    {
                        throw new BuildException("'" + labels[i] + "' must be provided if '" + labels[j]
                                                         + "' is provided");
                    }
                }
                if (i < values.length)
                {
                    sb.append('/');
                }
                break OUTER;
            }
            else
            {
                sb.append(values[i]).append(' ');
            }
        }
        sb.append('\n');
    }
}
