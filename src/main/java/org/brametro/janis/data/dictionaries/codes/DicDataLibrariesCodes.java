/*
 * Gives a typed view of dictionary 144. createEntryAdapter wraps each raw entry as a
 * DataLibraryCode, and getDataLibraryCode returns the adapter found for a key as that type.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 144 (data libraries).
 */
public class DicDataLibrariesCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicDataLibrariesCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new DataLibraryCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public DataLibraryCode getDataLibraryCode(String key)
    {
        // The cast relies on createEntryAdapter building only DataLibraryCode; changing it would
        // make this throw ClassCastException.
        return (DataLibraryCode) getEntryAdapter(key);
    }
}
