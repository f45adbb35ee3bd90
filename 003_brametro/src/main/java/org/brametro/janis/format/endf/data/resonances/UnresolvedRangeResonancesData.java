package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.db.JanisId;

/**
 * Unresolved range of resonance parameters (LRU=2).
 */
public abstract class UnresolvedRangeResonancesData extends RangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a range, keyed by its energy bounds.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final BigDecimal EL;
        private final BigDecimal EH;

        public Id(BigDecimal EL, BigDecimal EH)
        {
            this.EL = EL.stripTrailingZeros();
            this.EH = EH.stripTrailingZeros();
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
            {
                return true;
            }
            if (!(o instanceof Id))
            {
                return false;
            }
            Id oId = (Id) o;
            return EL.compareTo(oId.EL) == 0 && EH.compareTo(oId.EH) == 0;
        }

        @Override
        public int hashCode()
        {
            return 173 + 31 * EL.hashCode() + EH.hashCode();
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o instanceof Id)
            {
                int r = EL.compareTo(((Id) o).EL);
                return r != 0 ? r : EH.compareTo(((Id) o).EH);
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return "Unresolved range " + infoEnergy(EL) + " - " + infoEnergy(EH);
        }

        @Override
        public String code()
        {
            return rangeCode("res_unresolved", EL, EH);
        }

        public static DataId decode(String str)
        {
            BigDecimal[] range = decodeRange("res_unresolved", str);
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
        return new TreeSet<BigDecimal>();
    }
}
