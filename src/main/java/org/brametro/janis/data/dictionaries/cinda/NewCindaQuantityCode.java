package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 45 (CINDA quantities).
 */
public class NewCindaQuantityCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public NewCindaQuantityCode(ArcDicEntry entry)
    {
        // 45 must match DicNewCindaQuantityCodes, which creates these entries.
        super(entry, 45);
    }

    /**
     * @return the CINDA quantity code (the key)
     */
    public String getNewCindaQuantityCode()
    {
        return getKey();
    }

    /**
     * @return the code of the web quantity of the CINDA quantity (dictionary 113), null if none
     */
    public String getWebQuantityCode()
    {
        String s = getStringField("web_quantity");
        // An empty field means no web quantity and gives null, so callers test for null, not
        // emptiness.
        return s.length() == 0 ? null : s;
    }
}
