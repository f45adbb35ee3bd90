/*
 * A closed set of five area constants keyed by an int code, with lookup by code and display
 * strings for lists and tables. The constructor is private, and deserialization maps each copy
 * back to its constant, so the constants stay the only instances. Ordering, equality and hashing
 * all use the code alone.
 */
package org.brametro.janis.data.labs;

import java.io.Serializable;

import org.brametro.janis.data.IntCode;

/**
 * Area of the nuclear data centres network an institute belongs to, by its code (the first
 * character of the institute codes).
 */
public final class AreaId
    implements IntCode, Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final AreaId UNKNOWN = new AreaId(0, "Unknown area");
    public static final AreaId USA_CANADA = new AreaId(1, "USA and Canada");
    public static final AreaId NEA = new AreaId(2, "NEA Data Bank countries");
    public static final AreaId IAEA = new AreaId(3, "IAEA Nuclear Data Section countries");
    public static final AreaId CIS = new AreaId(4, "Former USSR countries");

    /**
     * Lookup table for getFromCode; a constant that is left out of it would have its code resolve
     * to UNKNOWN.
     */
    private static final AreaId[] AREAS = { UNKNOWN, USA_CANADA, NEA, IAEA, CIS };

    private final int code;
    private final String name;

    private AreaId(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    /**
     * @return the area of that code, UNKNOWN for an unknown code
     */
    public static AreaId getFromCode(int code)
    {
        // Linear scan over the five entries: code 3 returns IAEA, while a code such as 7 matches
        // nothing and falls through to UNKNOWN.
        for (AreaId a : AREAS) {
            if (a.code == code) {
                return a;
            }
        }
        return UNKNOWN;
    }

    /**
     * Replaces the deserialized copy with the constant of the same code, so == comparisons still
     * hold after serialization; an unknown code comes back as UNKNOWN.
     */
    private Object readResolve()
    {
        return getFromCode(code);
    }

    public int getCode()
    {
        return code;
    }

    public int getIntValue()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    public boolean isRarelyUsed()
    {
        return false;
    }

    public String getListString()
    {
        return code + " : " + name;
    }

    public String getListTooltip()
    {
        return null;
    }

    public String getTableString()
    {
        return Integer.toString(code);
    }

    public String getTableTooltip()
    {
        return name;
    }

    public int compareTo(Object o)
    {
        // A non-AreaId argument throws ClassCastException; Integer.compare orders by code without
        // the overflow risk of subtracting the codes.
        return Integer.compare(code, ((AreaId) o).code);
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof AreaId) && ((AreaId) obj).code == code;
    }

    @Override
    public int hashCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
