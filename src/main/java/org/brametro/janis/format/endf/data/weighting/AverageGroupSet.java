/*
 * Defines a single group covering one energy interval, checked at construction, and returns it as
 * the only group.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.math.DoubleRange;

/**
 * A single group: the average over one energy range.
 */
public class AverageGroupSet extends GroupSet
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final DoubleRange range;

    public AverageGroupSet(double lower, double upper) throws BadGroupException
    {
        super("Average");
        // Problem type 1 marks the lower bound and 4 the upper, so an editor can focus that field;
        // an equal pair such as 5 and 5 fails with 4.
        if (lower < 0)
        {
            throw new BadGroupException("The lower energy must not be negative.", 1);
        }
        if (upper <= lower)
        {
            throw new BadGroupException("The upper energy must be greater than the lower one.", 4);
        }
        this.range = new DoubleRange(lower, upper);
    }

    public AverageGroupSet(DoubleRange range) throws BadGroupException
    {
        // Goes through the checks of the other constructor, so a range whose max is not above its
        // min is refused.
        this(range.getMin(), range.getMax());
    }

    @Override
    public GroupSetType getType()
    {
        return GroupSetType.AVERAGE;
    }

    @Override
    public DoubleRange getDefinitionRange()
    {
        return range;
    }

    @Override
    public Group[] getGroups()
    {
        // A new one-element array each call; (1, 10) gives the single group [1, 10].
        return new Group[] { new Group(range) };
    }

    @Override
    public boolean equals(Object o)
    {
        // Needs equalsImpl to hold as well as equal ranges; hashCode mixes the same two parts.
        return (o instanceof AverageGroupSet) && equalsImpl((AverageGroupSet) o) && range.equals(((AverageGroupSet) o).range);
    }

    @Override
    public int hashCode()
    {
        return hashCodeImpl() + 31 * range.hashCode();
    }
}
