package org.brametro.janis.data.dictionaries;

import java.io.Serializable;

import org.brametro.janis.data.StringCode;

/**
 * An entry of a dictionary seen as a code: its key is the code, its expansion the text shown
 * for it. Subclasses name the other columns of their dictionary (see {@link ArcDicDics}).
 */
public class ArcDicEntryAdapter
    implements StringCode, Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final ArcDicEntry entry;
    private final int dicNumber;

    public ArcDicEntryAdapter(ArcDicEntry entry, int dicNumber)
    {
        this.entry = entry;
        this.dicNumber = dicNumber;
    }

    public String getKey()
    {
        return entry.getKey();
    }

    /**
     * @return the value of the column of that name, null if the dictionary has no such column
     */
    protected Serializable getField(String columnName)
    {
        String[] columns = ArcDicDics.getColumnsNames(dicNumber);
        // Starts at 1 because column 0 is the key, so column i is field i - 1. Example: in
        // dictionary 3, area is column 2 and so field 1.
        for (int i = 1; i < columns.length; i++) {
            if (columns[i].equals(columnName)) {
                return entry.getField(i - 1);
            }
        }
        return null;
    }

    /**
     * @return the value of the column of that name as a string, "" when absent
     */
    protected String getStringField(String columnName)
    {
        Serializable value = getField(columnName);
        // Surrounding spaces are removed from stored values.
        return (value == null) ? "" : value.toString().trim();
    }

    /**
     * @return the value of the column of that name as an int, 0 when absent or not a number
     */
    protected int getIntField(String columnName)
    {
        Serializable value = getField(columnName);
        // Values stored as numbers are used directly. Other values are parsed from their trimmed
        // text; absent or non-numeric text gives 0.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(getStringField(columnName));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the text of the code (its "expansion" column)
     */
    public String getExpansion()
    {
        return getStringField("expansion");
    }

    public ArcDicEntryStatus getEntryStatusCode()
    {
        return entry.getEntryStatusCode();
    }

    public String getStringValue()
    {
        return entry.getKey();
    }

    public boolean isCaseSensitive()
    {
        return true;
    }

    /**
     * Obsolete and extinct codes are hidden by default.
     */
    public boolean isRarelyUsed()
    {
        ArcDicEntryStatus status = entry.getEntryStatusCode();
        // equals is called on the constants, so a null status counts as not rarely used.
        return ArcDicEntryStatus.EXT.equals(status) || ArcDicEntryStatus.OBS.equals(status);
    }

    public String getListString()
    {
        String expansion = getExpansion();
        // Example: key X lists as "X" with no expansion, and as "X : E" with expansion E.
        return expansion.length() == 0 ? getKey() : getKey() + " : " + expansion;
    }

    public String getListTooltip()
    {
        String expansion = getExpansion();
        // Null rather than an empty tooltip.
        return expansion.length() == 0 ? null : expansion;
    }

    public String getTableString()
    {
        return getKey();
    }

    public String getTableTooltip()
    {
        return getListTooltip();
    }

    public int compareTo(Object o)
    {
        return getKey().compareTo(((ArcDicEntryAdapter) o).getKey());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        // The exact class must match, so codes of different subclasses never compare equal. The
        // dictionary number must match too.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ArcDicEntryAdapter o = (ArcDicEntryAdapter) obj;
        return dicNumber == o.dicNumber && getKey().equals(o.getKey());
    }

    @Override
    public int hashCode()
    {
        // Built from the same key and number that equals compares.
        return getKey().hashCode() * 31 + dicNumber;
    }

    @Override
    public String toString()
    {
        return getKey();
    }
}
