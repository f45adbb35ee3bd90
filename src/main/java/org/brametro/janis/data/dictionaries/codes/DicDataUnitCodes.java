/*
 * Gives a typed view of dictionary 25. createEntryAdapter wraps each raw entry as a DataUnitCode,
 * and getDataUnitCode returns the adapter found for a key as that type.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 25 (data units).
 */
public class DicDataUnitCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicDataUnitCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new DataUnitCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public DataUnitCode getDataUnitCode(String key)
    {
        // The cast relies on createEntryAdapter building only DataUnitCode; changing it would make
        // this throw ClassCastException.
        return (DataUnitCode) getEntryAdapter(key);
    }
}
