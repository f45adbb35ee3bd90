/*
 * Gives a typed view of dictionary 8. createEntryAdapter wraps each raw entry as an ElementCode,
 * whose symbol can then be read, and getElementCode returns the adapter for a key as that type.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 8 (elements).
 */
public class DicElementCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicElementCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new ElementCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public ElementCode getElementCode(String key)
    {
        // The cast relies on the override above building only ElementCode.
        return (ElementCode) getEntryAdapter(key);
    }
}
