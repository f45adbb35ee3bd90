/*
 * Gives a typed view of dictionary 48. createEntryAdapter wraps each raw entry as an
 * AlphabeticEnergyCode, so its energy code can be read. getAlphabeticEnergyCode returns the
 * adapter found for a key as that type.
 */
package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 48 (CINDA alphabetic energies).
 */
public class DicAlphabeticEnergyCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicAlphabeticEnergyCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new AlphabeticEnergyCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public AlphabeticEnergyCode getAlphabeticEnergyCode(String key)
    {
        // The cast relies on the override above building only AlphabeticEnergyCode; returning
        // another adapter type there would make this throw ClassCastException.
        return (AlphabeticEnergyCode) getEntryAdapter(key);
    }
}
