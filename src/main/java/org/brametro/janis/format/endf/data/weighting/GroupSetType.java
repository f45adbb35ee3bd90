/*
 * Lists the three kinds of group set, each with a display label that toString returns instead of
 * the constant name.
 */
package org.brametro.janis.format.endf.data.weighting;

/**
 * The kinds of group sets.
 */
public enum GroupSetType
{
    UNIFORM("Uniform in lethargy"),
    BOUNDS("Bounds from a file"),
    AVERAGE("Average over a range");

    private final String label;

    private GroupSetType(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
