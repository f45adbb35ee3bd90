package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 52 (CINDA work types).
 */
public class DicWorkTypes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicWorkTypes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        // Every entry gets this type, which the cast in getWorkType relies on.
        return new WorkType(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public WorkType getWorkType(String key)
    {
        // The cast holds only for adapters made by createEntryAdapter above. A null passes
        // through.
        return (WorkType) getEntryAdapter(key);
    }
}
