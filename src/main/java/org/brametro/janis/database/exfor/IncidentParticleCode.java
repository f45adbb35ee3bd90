/*
 * Wraps a dictionary particle code as an incident projectile: the code's key becomes the SF2 text
 * used for identity and sorting, and the readable name is taken from the code itself.
 */
package org.brametro.janis.database.exfor;

import org.brametro.janis.data.dictionaries.codes.ParticleCode;

/**
 * An incident particle of dictionary 33 (N, P, G, ...).
 */
public class IncidentParticleCode extends IncidentProjectileCode
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final ParticleCode particleCode;

    public IncidentParticleCode(ParticleCode particleCode)
    {
        super(particleCode.getKey());
        this.particleCode = particleCode;
    }

    public ParticleCode getParticleCode()
    {
        return particleCode;
    }

    @Override
    public String getExpansion()
    {
        return particleCode.getExpansion();
    }
}
