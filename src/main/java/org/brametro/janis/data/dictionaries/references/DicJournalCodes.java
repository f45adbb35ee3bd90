/*
 * Wraps the journals dictionary so its entries come back as JournalCode objects:
 * createEntryAdapter fixes the adapter type, and getJournalCode narrows the key lookup of
 * getEntryAdapter to that type.
 */
package org.brametro.janis.data.dictionaries.references;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 5 (journals).
 */
public class DicJournalCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicJournalCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new JournalCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public JournalCode getJournalCode(String key)
    {
        // The cast expects the adapter to have been built by createEntryAdapter; a null result for
        // an unknown key passes through the cast unchanged.
        return (JournalCode) getEntryAdapter(key);
    }
}
