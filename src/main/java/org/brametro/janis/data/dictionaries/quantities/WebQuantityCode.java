package org.brametro.janis.data.dictionaries.quantities;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 113 (web quantities).
 */
public class WebQuantityCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public WebQuantityCode(ArcDicEntry entry)
    {
        super(entry, 113);
    }

    /**
     * @return the web quantity code (the key)
     */
    public String getWebQuantityCode()
    {
        // The web quantity code is the entry key itself.
        return getKey();
    }
}
