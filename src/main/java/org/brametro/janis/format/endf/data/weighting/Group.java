/*
 * Wraps one energy DoubleRange as a serializable group whose text form is that of its range.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.io.Serializable;

import org.brametro.math.DoubleRange;

/**
 * One energy group.
 */
public class Group implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final DoubleRange range;

    public Group(DoubleRange range)
    {
        this.range = range;
    }

    public DoubleRange getRange()
    {
        return range;
    }

    @Override
    public String toString()
    {
        // Delegates to the range, so a group prints exactly like its bounds.
        return range.toString();
    }
}
