/*
 * Wraps the web quantities dictionary so its entries come back as WebQuantityCode objects:
 * createEntryAdapter fixes the adapter type, and getWebQuantityCode narrows the key lookup of
 * getEntryAdapter to that type.
 */
package org.brametro.janis.data.dictionaries.quantities;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 113 (web quantities).
 */
public class DicWebQuantityCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicWebQuantityCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new WebQuantityCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public WebQuantityCode getWebQuantityCode(String key)
    {
        // The cast expects the adapter to have been built by createEntryAdapter; a null result for
        // an unknown key passes through the cast unchanged.
        return (WebQuantityCode) getEntryAdapter(key);
    }
}
