/*
 * Wraps the institutes dictionary so its entries come back as InstituteCode objects:
 * createEntryAdapter fixes the adapter type, and getInstituteCode narrows the key lookup of
 * getEntryAdapter to that type.
 */
package org.brametro.janis.data.dictionaries.institutes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 3 (institutes).
 */
public class DicInstituteCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicInstituteCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new InstituteCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public InstituteCode getInstituteCode(String key)
    {
        // The cast expects the adapter to have been built by createEntryAdapter; a null result for
        // an unknown key passes through the cast unchanged.
        return (InstituteCode) getEntryAdapter(key);
    }
}
