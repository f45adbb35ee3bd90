package org.brametro.janis.format.endf.data.weighting;

import java.io.Serializable;

import org.brametro.math.DoubleRange;

/**
 * A set of contiguous energy groups over which data are averaged.
 */
public abstract class GroupSet implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final String name;

    protected GroupSet(String name)
    {
        // Stored as given; equality, hashing and toString all rely on the name alone.
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public abstract GroupSetType getType();

    /**
     * @return the range covered by the groups
     */
    public abstract DoubleRange getDefinitionRange();

    /**
     * @return the groups, by increasing energy
     */
    public abstract Group[] getGroups();

    protected boolean equalsImpl(GroupSet other)
    {
        // A null name makes this method and hashCodeImpl throw.
        return name.equals(other.name);
    }

    protected int hashCodeImpl()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
