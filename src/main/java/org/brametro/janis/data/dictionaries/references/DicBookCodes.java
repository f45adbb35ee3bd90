/*
 * Wraps the books dictionary so its entries come back as BookCode objects: createEntryAdapter
 * fixes the adapter type, and getBookCode narrows the key lookup of getEntryAdapter to that type.
 */
package org.brametro.janis.data.dictionaries.references;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 207 (books).
 */
public class DicBookCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicBookCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new BookCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public BookCode getBookCode(String key)
    {
        // The cast expects an adapter built by createEntryAdapter; a null result for an unknown
        // key passes through the cast unchanged.
        return (BookCode) getEntryAdapter(key);
    }
}
