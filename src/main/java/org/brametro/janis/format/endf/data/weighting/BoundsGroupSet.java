/*
 * Turns a validated, strictly increasing array of energy bounds into consecutive groups, each
 * sharing its inner bounds with its neighbours. The array is copied at construction, so later
 * changes by the caller do not alter the groups.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.Arrays;

import org.brametro.math.DoubleRange;

/**
 * Groups given by their bounds: n bounds give n-1 groups.
 */
public class BoundsGroupSet extends GroupSet
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double[] bounds;

    /**
     * @param bounds at least two, strictly increasing
     */
    public BoundsGroupSet(String name, double[] bounds) throws BadGroupException
    {
        super(name);
        // Problem types: 3 for too few bounds, 1 for a negative first bound, 5 for order; later
        // bounds need no sign check because each must exceed the one before.
        if (bounds.length < 2)
        {
            throw new BadGroupException("At least two bounds are needed to define a group.", 3);
        }
        if (bounds[0] < 0)
        {
            throw new BadGroupException("The lower energy of a group must not be negative.", 1);
        }
        for (int i = 1; i < bounds.length; i++)
        {
            // Written as a negation so that equal values and NaN both fail; {0, 5, 5} fails at i=2
            // and reports bound 3, counting from one.
            if (!(bounds[i] > bounds[i - 1]))
            {
                throw new BadGroupException("The bounds must be strictly increasing (bound " + (i + 1) + ").", 5);
            }
        }
        this.bounds = bounds.clone();
    }

    @Override
    public GroupSetType getType()
    {
        return GroupSetType.BOUNDS;
    }

    @Override
    public DoubleRange getDefinitionRange()
    {
        return new DoubleRange(bounds[0], bounds[bounds.length - 1]);
    }

    @Override
    public Group[] getGroups()
    {
        // {0, 1, 10} gives [0, 1] and [1, 10], and getDefinitionRange gives [0, 10].
        Group[] result = new Group[bounds.length - 1];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = new Group(new DoubleRange(bounds[i], bounds[i + 1]));
        }
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof BoundsGroupSet) && equalsImpl((BoundsGroupSet) o) && Arrays.equals(bounds, ((BoundsGroupSet) o).bounds);
    }

    @Override
    public int hashCode()
    {
        return hashCodeImpl() + 31 * Arrays.hashCode(bounds);
    }
}
