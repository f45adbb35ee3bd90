/*
 * Immutable holder for one case-C energy point: its energy ES and the values D, GX, GN0, GG and GF
 * at that energy. The constructor sets them once, and the getters return them unchanged.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

public class UnresolvedResonancesCaseCParameters implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal ES;

    private final BigDecimal D;

    private final BigDecimal GX;

    private final BigDecimal GN0;

    private final BigDecimal GG;

    private final BigDecimal GF;

    /**
     * The argument order follows the order of the six values within each data block read by
     * UnresolvedResonancesCaseCJValueSet.
     */
    public UnresolvedResonancesCaseCParameters(BigDecimal ES, BigDecimal D, BigDecimal GX, BigDecimal GN0, BigDecimal GG,
        BigDecimal GF)
    {
        this.ES = ES;
        this.D = D;
        this.GX = GX;
        this.GN0 = GN0;
        this.GG = GG;
        this.GF = GF;
    }

    public BigDecimal getES()
    {
        return ES;
    }

    public BigDecimal getD()
    {
        return D;
    }

    public BigDecimal getGX()
    {
        return GX;
    }

    public BigDecimal getGN0()
    {
        return GN0;
    }

    public BigDecimal getGG()
    {
        return GG;
    }

    public BigDecimal getGF()
    {
        return GF;
    }
}
