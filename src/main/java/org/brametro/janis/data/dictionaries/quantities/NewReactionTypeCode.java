package org.brametro.janis.data.dictionaries.quantities;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 213 (reaction types).
 */
public class NewReactionTypeCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public NewReactionTypeCode(ArcDicEntry entry)
    {
        super(entry, 213);
    }

    /**
     * @return the code of the web quantity of the reaction type (dictionary 113)
     */
    public String getWebQuantity()
    {
        // The value is raw text; resolve it through DicWebQuantityCodes.getWebQuantityCode.
        return getStringField("web_quantity");
    }

    /**
     * @return the code of the CINDA quantity of the reaction type (dictionary 45)
     */
    public String getNewCindaQuantity()
    {
        // Returned as raw text, not resolved against dictionary 45 here.
        return getStringField("cinda_quantity");
    }
}
