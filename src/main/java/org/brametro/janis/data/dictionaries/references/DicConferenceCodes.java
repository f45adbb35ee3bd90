/*
 * Wraps the conferences dictionary so its entries come back as ConferenceCode objects:
 * createEntryAdapter fixes the adapter type, and getConferenceCode narrows the key lookup of
 * getEntryAdapter to that type.
 */
package org.brametro.janis.data.dictionaries.references;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 7 (conferences).
 */
public class DicConferenceCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicConferenceCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new ConferenceCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public ConferenceCode getConferenceCode(String key)
    {
        // The cast expects the adapter to have been built by createEntryAdapter; a null result for
        // an unknown key passes through the cast unchanged.
        return (ConferenceCode) getEntryAdapter(key);
    }
}
