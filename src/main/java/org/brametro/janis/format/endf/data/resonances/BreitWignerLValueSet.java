package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * One l-value of a Breit-Wigner range: LIST (AWRI, QX, L, LRX, 6*NRS, NRS) with, per resonance,
 * ER, AJ, GT, GN, GG, GF.
 */
public class BreitWignerLValueSet implements Serializable, LValueSet
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal AWRI;
    private final int lValue;
    /**
     * [resonance][ER, AJ, GT, GN, GG, GF]
     */
    private final BigDecimal[][] resonances;

    public BreitWignerLValueSet(ENDF_LIST list) throws ENDF_Exception
    {
        // AWRI is read from C1 and the l-value from L1. QX and LRX of the record are not kept.
        this.AWRI = list.getC1();
        this.lValue = list.getL1();
        // The values are split into rows of six: ER, AJ, GT, GN, GG, GF.
        resonances = ResonancesTable.split(list, 6, "Breit-Wigner");
    }

    @Override
    public int getLValue()
    {
        return lValue;
    }

    public BigDecimal getAWRI()
    {
        return AWRI;
    }

    /**
     * The array is returned as stored; changing it changes this object.
     */
    public BigDecimal[][] getResonances()
    {
        return resonances;
    }
}
