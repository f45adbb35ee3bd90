/*
 * Holds the SF2 text of an incident projectile and builds all lookup behaviour on it. List and
 * table strings, equality, hashing, ordering and toString all return or compare that text, while
 * both tooltips come from the subclass's expansion. Instances of different subclasses with the
 * same SF2 text are therefore equal.
 */
package org.brametro.janis.database.exfor;

import java.io.Serializable;

import org.brametro.janis.data.StringCode;

/**
 * An incident projectile of EXFOR reactions (subfield SF2), offered as a search lookup and
 * compared by its SF2 code.
 */
public abstract class IncidentProjectileCode implements StringCode, Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final String sf2;

    protected IncidentProjectileCode(String sf2)
    {
        this.sf2 = sf2;
    }

    /**
     * @return a readable name of the projectile
     */
    public abstract String getExpansion();

    @Override
    public String getStringValue()
    {
        return sf2;
    }

    @Override
    public boolean isCaseSensitive()
    {
        // "n" and "N" count as different codes here.
        return true;
    }

    @Override
    public boolean isRarelyUsed()
    {
        return false;
    }

    @Override
    public String getListString()
    {
        return sf2;
    }

    @Override
    public String getListTooltip()
    {
        return getExpansion();
    }

    @Override
    public String getTableString()
    {
        return sf2;
    }

    @Override
    public String getTableTooltip()
    {
        return getExpansion();
    }

    @Override
    public int compareTo(Object o)
    {
        // Throws ClassCastException when o is not an IncidentProjectileCode; String ordering is
        // case-sensitive, in line with isCaseSensitive.
        return sf2.compareTo(((IncidentProjectileCode) o).sf2);
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof IncidentProjectileCode) && sf2.equals(((IncidentProjectileCode) o).sf2);
    }

    @Override
    public int hashCode()
    {
        return sf2.hashCode();
    }

    @Override
    public String toString()
    {
        return sf2;
    }
}
