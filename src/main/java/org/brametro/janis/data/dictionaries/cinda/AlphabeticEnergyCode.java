package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 48 (CINDA alphabetic energies).
 */
public class AlphabeticEnergyCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public AlphabeticEnergyCode(ArcDicEntry entry)
    {
        // 48 must match DicAlphabeticEnergyCodes, the dictionary that creates these entries.
        super(entry, 48);
    }

    /**
     * @return the alphabetic energy code (the key)
     */
    public String getEnergyCode()
    {
        return getKey();
    }
}
