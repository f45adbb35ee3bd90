/*
 * Represents a dictionary 33 particle with a count. The text and the expansion show the count only
 * when it is above 1, and the dictionary code list holds just the particle entry.
 */
package org.brametro.janis.format.exfor.data.reaction;

import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.codes.ParticleCode;

/**
 * An emitted particle of dictionary 33, possibly counted: "N", "2N".
 */
public class SF3ProcessParticleCode extends SF3Process
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final ParticleCode particleCode;
    private final int multiplicity;

    public SF3ProcessParticleCode(ParticleCode particleCode)
    {
        // An uncounted particle has multiplicity 1.
        this(particleCode, 1);
    }

    public SF3ProcessParticleCode(ParticleCode particleCode, int multiplicity)
    {
        // A multiplicity of 2 gives "2" followed by the key. A multiplicity of 1 or less gives the
        // bare key, so equality ignores the multiplicity in that case.
        super((multiplicity > 1 ? Integer.toString(multiplicity) : "") + particleCode.getKey());
        this.particleCode = particleCode;
        this.multiplicity = multiplicity;
    }

    public ParticleCode getParticleCode()
    {
        return particleCode;
    }

    @Override
    public List<? extends ArcDicEntryAdapter> collectDictionariesCodes()
    {
        return Collections.singletonList(particleCode);
    }

    @Override
    public String getExpansion()
    {
        // With a multiplicity of 3 this gives "3 x " followed by the particle expansion.
        return (multiplicity > 1 ? multiplicity + " x " : "") + particleCode.getExpansion();
    }
}
