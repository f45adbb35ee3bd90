/*
 * Gives a typed view of dictionary 47. createEntryAdapter wraps each raw entry as a
 * CindaReaderCode, and getCindaReaderCode returns the adapter found for a key as that type.
 */
package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 47 (CINDA readers).
 */
public class DicCindaReaderCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicCindaReaderCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new CindaReaderCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public CindaReaderCode getCindaReaderCode(String key)
    {
        // The cast relies on createEntryAdapter building only CindaReaderCode; changing it would
        // make this throw ClassCastException.
        return (CindaReaderCode) getEntryAdapter(key);
    }
}
