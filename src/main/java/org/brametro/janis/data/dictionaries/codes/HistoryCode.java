package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 15 (history codes).
 */
public class HistoryCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public HistoryCode(ArcDicEntry entry)
    {
        // Passes dictionary number 15 along with the raw entry.
        super(entry, 15);
    }

    /**
     * @return the history code (the key)
     */
    public String getHistoryCode()
    {
        // The history code is the entry key itself.
        return getKey();
    }
}
