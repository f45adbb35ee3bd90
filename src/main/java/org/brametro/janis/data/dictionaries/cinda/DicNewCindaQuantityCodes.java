/*
 * Gives a typed view of dictionary 45. createEntryAdapter wraps each raw entry as a
 * NewCindaQuantityCode, whose web quantity code can then be read, and getNewCindaQuantityCode
 * returns the adapter for a key as that type.
 */
package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 45 (CINDA quantities).
 */
public class DicNewCindaQuantityCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicNewCindaQuantityCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new NewCindaQuantityCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public NewCindaQuantityCode getNewCindaQuantityCode(String key)
    {
        // The cast relies on the override above building only NewCindaQuantityCode.
        return (NewCindaQuantityCode) getEntryAdapter(key);
    }
}
