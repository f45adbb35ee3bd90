package org.brametro.janis.data.dictionaries;

import java.io.Serializable;
import java.util.Date;

/**
 * Entry of an archive dictionary: its key (the code), the values of the other columns of the
 * dictionary (see {@link ArcDicDics}), its alteration flag, status and date of last update.
 * Entries sort by key.
 */
public class ArcDicEntry
    implements Serializable, Comparable<ArcDicEntry>
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final String key;
    /**
     * Starts empty, so getField answers null for any index until the fields are set.
     */
    private Serializable[] fields = new Serializable[0];
    private char alterFlag = ' ';
    private ArcDicEntryStatus entryStatusCode = null;
    private Date lastUpdate = null;

    public ArcDicEntry(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * @return the values of the columns after the key
     */
    public Serializable[] getFields()
    {
        // Returns the array itself, so changes to it alter the entry.
        return fields;
    }

    public void setFields(Serializable[] fields)
    {
        this.fields = fields;
    }

    /**
     * @return the value of the column after the key of index i, null if there is none
     */
    public Serializable getField(int i)
    {
        // An index past the end gives null; a negative index throws
        // ArrayIndexOutOfBoundsException.
        return (i < fields.length) ? fields[i] : null;
    }

    public char getAlterFlag()
    {
        return alterFlag;
    }

    public void setAlterFlag(char alterFlag)
    {
        this.alterFlag = alterFlag;
    }

    public ArcDicEntryStatus getEntryStatusCode()
    {
        return entryStatusCode;
    }

    public void setEntryStatusCode(ArcDicEntryStatus entryStatusCode)
    {
        this.entryStatusCode = entryStatusCode;
    }

    public Date getLastUpdate()
    {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Order, equality and hash all use the key only, so entries with equal keys but different
     * fields are equal.
     */
    public int compareTo(ArcDicEntry o)
    {
        return key.compareTo(o.key);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ArcDicEntry)) {
            return false;
        }
        return key.equals(((ArcDicEntry) obj).key);
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}
