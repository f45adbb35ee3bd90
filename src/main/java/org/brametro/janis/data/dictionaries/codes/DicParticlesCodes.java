/*
 * Gives a typed view of dictionary 33. createEntryAdapter wraps each raw entry as a ParticleCode,
 * which tells the reaction subfields it may appear in, and getParticleCode returns the adapter for
 * a key as that type.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 33 (particles).
 */
public class DicParticlesCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicParticlesCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new ParticleCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public ParticleCode getParticleCode(String key)
    {
        // The cast relies on the override above building only ParticleCode.
        return (ParticleCode) getEntryAdapter(key);
    }
}
