package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;
import java.util.Set;

import org.brametro.janis.data.DataId;

/**
 * Resolved range of resonance parameters (LRU=1).
 */
public abstract class ResolvedRangeResonancesData extends RangeResonancesData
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
            // Always true, so codes start with "res_resolved" and equal bounds never clash with an
            // unresolved id.
            super(EL, EH, true);
        }

        public static DataId decode(String str)
        {
            BigDecimal[] range = decodeRange(true, str);
            // null when the string is not a resolved range code.
            return range == null ? null : new Id(range[0], range[1]);
        }
    }

    protected ResolvedRangeResonancesData(BigDecimal EL, BigDecimal EH)
    {
        // The id is built from the same bounds the range keeps, so the id and the range always
        // agree.
        super(new Id(EL, EH), EL, EH);
    }

    @Override
    protected boolean isResolved()
    {
        return true;
    }

    /**
     * @return the energies of the resonances of the range (eV)
     */
    @Override
    public abstract Set<BigDecimal> getEValues();
}
