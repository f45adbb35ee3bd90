package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 25 (data units).
 */
public class DataUnitCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DataUnitCode(ArcDicEntry entry)
    {
        // Passes dictionary number 25 along with the raw entry.
        super(entry, 25);
    }

    /**
     * @return the data unit code (the key)
     */
    public String getDataUnitCode()
    {
        // The unit code is the entry key itself; no separate field is read.
        return getKey();
    }
}
