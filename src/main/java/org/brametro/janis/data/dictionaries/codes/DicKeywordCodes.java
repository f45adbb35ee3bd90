package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 2 (keywords (information identifiers)).
 */
public class DicKeywordCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicKeywordCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        // Each entry of dictionary 2 is wrapped as a KeywordCode, which getKeywordCode depends on.
        return new KeywordCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public KeywordCode getKeywordCode(String key)
    {
        // The cast relies on createEntryAdapter returning KeywordCode; any other type there would
        // throw ClassCastException.
        return (KeywordCode) getEntryAdapter(key);
    }
}
