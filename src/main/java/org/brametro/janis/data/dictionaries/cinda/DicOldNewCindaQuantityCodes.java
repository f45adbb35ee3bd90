package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 235 (old to new CINDA quantities).
 */
public class DicOldNewCindaQuantityCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicOldNewCindaQuantityCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        // Every entry gets this type, which the cast in getOldNewCindaQuantityCode relies on.
        return new OldNewCindaQuantityCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public OldNewCindaQuantityCode getOldNewCindaQuantityCode(String key)
    {
        // The cast holds only for adapters made by createEntryAdapter above. A null result passes
        // through.
        return (OldNewCindaQuantityCode) getEntryAdapter(key);
    }
}
