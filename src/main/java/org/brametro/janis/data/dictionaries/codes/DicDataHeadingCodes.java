/*
 * Gives a typed view of dictionary 24 whose entries come back as DataHeadingCode through
 * getDataHeadingCode.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 24 (data headings).
 */
public class DicDataHeadingCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicDataHeadingCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        // Passing this lets each heading look up its main headings in this same dictionary, as
        // getMainHeadingCandidates does.
        return new DataHeadingCode(entry, this);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public DataHeadingCode getDataHeadingCode(String key)
    {
        // The cast relies on the override above building only DataHeadingCode.
        return (DataHeadingCode) getEntryAdapter(key);
    }
}
