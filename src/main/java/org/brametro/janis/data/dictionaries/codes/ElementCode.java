package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 8 (elements).
 */
public class ElementCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public ElementCode(ArcDicEntry entry)
    {
        // Passes dictionary number 8 along with the raw entry.
        super(entry, 8);
    }

    /**
     * @return the symbol of the element
     */
    public String getSymbol()
    {
        // The symbol comes from its own field, not from the key.
        return getStringField("symbol");
    }
}
