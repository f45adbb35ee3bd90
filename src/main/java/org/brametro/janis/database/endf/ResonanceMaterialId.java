/*
 * Pairs a material with one of its isotopes to label a resonance row and gives the pair text,
 * ordering, equality and hashing. For display, a null isotope and an isotope equal to the material
 * both show as the material alone. Equality and ordering still tell these two cases apart.
 * Ordering sorts by material first, then by isotope, with a null isotope before any non-null one.
 */
package org.brametro.janis.database.endf;

import java.io.Serializable;

import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;

/**
 * A row material of a resonance search: the evaluated material and the isotope of it whose
 * resonances were found (they differ for the natural elements).
 */
public class ResonanceMaterialId implements Comparable<ResonanceMaterialId>, Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final MaterialId materialId;
    private final IsotopeMaterialId isotopeId;

    /**
     * materialId must not be null, because every other method dereferences it; isotopeId may be
     * null.
     */
    public ResonanceMaterialId(MaterialId materialId, IsotopeMaterialId isotopeId)
    {
        this.materialId = materialId;
        this.isotopeId = isotopeId;
    }

    public MaterialId getMaterialId()
    {
        return materialId;
    }

    public IsotopeMaterialId getIsotopeId()
    {
        return isotopeId;
    }

    /**
     * @return e.g. "Fe-nat (Fe56)", or the material alone when it is the isotope itself
     */
    @Override
    public String toString()
    {
        // The isotope is added only when it differs from the material, as for a natural element
        // paired with one of its isotopes.
        if (isotopeId == null || materialId.equals(isotopeId))
            return materialId.toString();
        return materialId.toString() + " (" + isotopeId.toShortString() + ")";
    }

    public String getLongName()
    {
        if (isotopeId == null || materialId.equals(isotopeId))
            return materialId.getLongName();
        return materialId.getLongName() + ", isotope " + isotopeId.getLongName();
    }

    @Override
    public int compareTo(ResonanceMaterialId o)
    {
        int r = materialId.compareTo(o.materialId);
        if (r != 0)
            return r;
        // A null isotope sorts first, so (Fe-nat, null) comes before (Fe-nat, Fe56); two null
        // isotopes compare as 0, which agrees with equals.
        if (isotopeId == null)
            return (o.isotopeId == null) ? 0 : -1;
        if (o.isotopeId == null)
            return 1;
        return isotopeId.compareTo(o.isotopeId);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ResonanceMaterialId))
            return false;
        ResonanceMaterialId other = (ResonanceMaterialId) o;
        return materialId.equals(other.materialId)
                && (isotopeId == null ? other.isotopeId == null : isotopeId.equals(other.isotopeId));
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, using 0 for a null isotope, so equal
        // pairs get equal hashes.
        return 31 * materialId.hashCode() + (isotopeId == null ? 0 : isotopeId.hashCode());
    }
}
