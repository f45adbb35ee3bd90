/*
 * Value object for a country of the institutes dictionary, holding its code, name, obsolete flag
 * and area. The code alone drives equality, hashing and ordering, while the name and the area
 * supply the list and table texts. INTERNATIONAL is a predefined instance placed under the unknown
 * area.
 */
package org.brametro.janis.data.labs;

import java.io.Serializable;

import org.brametro.janis.data.StringCode;

/**
 * A country of the institutes dictionary: its code (e.g. FR), its name, whether it is obsolete
 * and its area. Countries are equal by code.
 */
public class CountryId
    implements StringCode, Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    /** The international organisations, under no country */
    public static final CountryId INTERNATIONAL = new CountryId("ZZZ", "International", false, AreaId.UNKNOWN);

    private final String countryCode;
    private final String countryName;
    private final boolean obsolete;
    private final AreaId areaId;

    public CountryId(String countryCode, String countryName, boolean obsolete, AreaId areaId)
    {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.obsolete = obsolete;
        this.areaId = areaId;
    }

    public int getAreaCode()
    {
        // Needs a non-null area; the result is that area's int code, for example 2 for NEA.
        return areaId.getIntValue();
    }

    public String getStringValue()
    {
        return countryCode;
    }

    public boolean isCaseSensitive()
    {
        return true;
    }

    /**
     * Obsolete countries are hidden by default.
     */
    public boolean isRarelyUsed()
    {
        return obsolete;
    }

    public String getListString()
    {
        // For example, code FR and name France give "FR : France".
        return countryCode + " : " + countryName;
    }

    public String getListTooltip()
    {
        return areaId.getName();
    }

    public String getTableString()
    {
        return countryCode;
    }

    public String getTableTooltip()
    {
        return countryName;
    }

    public int compareTo(Object o)
    {
        // Plain String ordering of the codes, case sensitive as isCaseSensitive reports; a
        // non-CountryId argument throws ClassCastException.
        return countryCode.compareTo(((CountryId) o).countryCode);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Name, obsolete flag and area are not compared, so two instances with the same code but
        // different names are equal.
        return (obj instanceof CountryId) && ((CountryId) obj).countryCode.equals(countryCode);
    }

    @Override
    public int hashCode()
    {
        return countryCode.hashCode();
    }

    @Override
    public String toString()
    {
        return countryName;
    }
}
