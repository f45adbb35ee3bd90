/*
 * Wraps the incident energy of a set of fission yields as an immutable BigDecimal in eV, with
 * equality, hashing and ordering by numeric value and a readable label.
 */
package org.brametro.janis.format.endf.data.fission;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueFormat;

/**
 * Incident energy of a set of fission yields; 0 for spontaneous fission.
 */
public final class FissionEnergy implements Serializable, Comparable<FissionEnergy>
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal energy;

    public FissionEnergy(BigDecimal energy)
    {
        // Stripping trailing zeros keeps hashCode consistent with the compareTo-based equals:
        // 0.02530 and 0.0253 both become 0.0253 and hash alike.
        this.energy = energy.stripTrailingZeros();
    }

    public BigDecimal getEnergy()
    {
        return energy;
    }

    public boolean isSpontaneous()
    {
        return energy.signum() == 0;
    }

    @Override
    public int compareTo(FissionEnergy o)
    {
        return energy.compareTo(o.energy);
    }

    @Override
    public boolean equals(Object o)
    {
        // compareTo ignores scale, so 1E+1 and 10 are equal here.
        return (o instanceof FissionEnergy) && ((FissionEnergy) o).energy.compareTo(energy) == 0;
    }

    @Override
    public int hashCode()
    {
        return energy.hashCode();
    }

    /**
     * e.g. "E=0.0253 eV", or "spontaneous fission"
     */
    @Override
    public String toString()
    {
        if (isSpontaneous())
        {
            return "spontaneous fission";
        }
        // The value is shown in the unit the formatter picks, with trailing zeros removed.
        return "E=" + ValueFormat.formatBestUnitStripTrailingZeroes(new BigDecimalValue(energy, NuclearUnit.ELECTRONVOLT));
    }
}
