/*
 * Gives a typed view of dictionary 35. createEntryAdapter wraps each raw entry as a DataTypeCode,
 * and getDataTypeCode returns the adapter found for a key as that type.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 35 (data types).
 */
public class DicDataTypeCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicDataTypeCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new DataTypeCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public DataTypeCode getDataTypeCode(String key)
    {
        // The cast relies on createEntryAdapter building only DataTypeCode; changing it would make
        // this throw ClassCastException.
        return (DataTypeCode) getEntryAdapter(key);
    }
}
