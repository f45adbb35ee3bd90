/*
 * Models a heavy-ion projectile as its SF2 text plus the material it names. The text alone gives
 * identity and ordering through the base class, while the material only feeds the readable
 * expansion.
 */
package org.brametro.janis.database.exfor;

import org.brametro.janis.database.MaterialId;

/**
 * An incident heavy ion written Z-S-A, e.g. 6-C-12.
 */
public class IncidentHeavyParticleCode extends IncidentProjectileCode
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final MaterialId materialId;

    public IncidentHeavyParticleCode(String sf2, MaterialId materialId)
    {
        super(sf2);
        this.materialId = materialId;
    }

    public MaterialId getMaterialId()
    {
        return materialId;
    }

    @Override
    public String getExpansion()
    {
        // The expansion comes from the material, not from the SF2 text given to the constructor.
        return "Incident " + materialId.toShortString();
    }
}
