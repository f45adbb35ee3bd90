package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 33 (particles).
 */
public class ParticleCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public ParticleCode(ArcDicEntry entry)
    {
        super(entry, 33);
    }

    /**
     * @return the particle code (the key)
     */
    public String getParticleCode()
    {
        // The particle code is the entry key itself.
        return getKey();
    }

    /**
     * @return true if the particle may be given in the subfield of that number of a reaction
     */
    private boolean isAllowedForSF(char subfield)
    {
        // Tests whether one character occurs in the allowed_subfields text, so "237" allows SF2,
        // SF3 and SF7 in any order.
        return getStringField("allowed_subfields").indexOf(subfield) >= 0;
    }

    /** @return true if the particle may be the projectile (SF2) of a reaction */
    public boolean isAllowedForSF2()
    {
        // The subfield number is passed as a character, not an int.
        return isAllowedForSF('2');
    }

    /** @return true if the particle may be a process product (SF3) of a reaction */
    public boolean isAllowedForSF3()
    {
        return isAllowedForSF('3');
    }

    /** @return true if the particle may be the particle considered (SF7) of a reaction */
    public boolean isAllowedForSF7()
    {
        return isAllowedForSF('7');
    }
}
