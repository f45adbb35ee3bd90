package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 235 (old to new CINDA quantities).
 */
public class OldNewCindaQuantityCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public OldNewCindaQuantityCode(ArcDicEntry entry)
    {
        // 235 must match DicOldNewCindaQuantityCodes, which creates these entries.
        super(entry, 235);
    }
}
