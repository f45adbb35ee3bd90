/*
 * Gives a typed view of dictionary 30. createEntryAdapter wraps each raw entry as a ProcessCode,
 * and getProcessCode returns the adapter found for a key as that type.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 30 (processes).
 */
public class DicProcessCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicProcessCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new ProcessCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public ProcessCode getProcessCode(String key)
    {
        // The cast relies on createEntryAdapter building only ProcessCode; changing it would make
        // this throw ClassCastException.
        return (ProcessCode) getEntryAdapter(key);
    }
}
