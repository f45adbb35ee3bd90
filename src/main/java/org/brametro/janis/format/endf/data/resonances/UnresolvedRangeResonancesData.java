/*
 * Base for unresolved ranges: it builds the range id from the energy bounds with the flag false
 * and reports no resonance energies, since such a range holds no individual resonance.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.data.DataId;

/**
 * Unresolved range of resonance parameters (LRU=2).
 */
public abstract class UnresolvedRangeResonancesData extends RangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a range, keyed by its energy bounds.
     */
    public static class Id extends RangeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        public Id(BigDecimal EL, BigDecimal EH)
        {
            // The flag given to RangeId is false here and true in the resolved counterpart.
            super(EL, EH, false);
        }

        public static DataId decode(String str)
        {
            BigDecimal[] range = decodeRange(false, str);
            // Gives no id when decodeRange cannot read the string.
            return range == null ? null : new Id(range[0], range[1]);
        }
    }

    protected UnresolvedRangeResonancesData(BigDecimal EL, BigDecimal EH)
    {
        super(new Id(EL, EH), EL, EH);
    }

    @Override
    protected boolean isResolved()
    {
        return false;
    }

    /**
     * An unresolved range has no individual resonance.
     */
    @Override
    public Set<BigDecimal> getEValues()
    {
        // A new empty set on each call.
        return new TreeSet<BigDecimal>();
    }
}
