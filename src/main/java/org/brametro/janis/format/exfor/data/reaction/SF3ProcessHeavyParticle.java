/*
 * Represents an emitted heavy particle. The written text is kept as given, and the readable form
 * comes from its MaterialId.
 */
package org.brametro.janis.format.exfor.data.reaction;

import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.database.MaterialId;

/**
 * An emitted heavy particle written "Z-S-A", e.g. "6-C-12".
 */
public class SF3ProcessHeavyParticle extends SF3Process
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final MaterialId materialId;

    public SF3ProcessHeavyParticle(String exforCode, MaterialId materialId)
    {
        super(exforCode);
        this.materialId = materialId;
    }

    /**
     * No dictionary entry describes a heavy particle.
     */
    @Override
    public List<? extends ArcDicEntryAdapter> collectDictionariesCodes()
    {
        return Collections.emptyList();
    }

    @Override
    public String getExpansion()
    {
        // The expansion is the material's short string, not the written text.
        return materialId.toShortString();
    }
}
