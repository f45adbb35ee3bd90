/*
 * Immutable holder for one case-B parameter set: MUF, D, J, AMUN, GN0, GG and a GF array whose
 * index j matches the shared energy grid of the enclosing case-B data.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

public class UnresolvedResonancesCaseBParameters implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final int MUF;

    private final BigDecimal D;

    private final Spin J;

    private final BigDecimal AMUN;

    private final BigDecimal GN0;

    private final BigDecimal GG;

    /**
     * The array is kept as passed in and getGF returns that same reference. Its length is whatever
     * the caller built, which is NE in UnresolvedResonancesCaseBLValueSet.
     */
    private final BigDecimal[] GF;

    public UnresolvedResonancesCaseBParameters(
        int MUF, BigDecimal D, Spin J, BigDecimal AMUN, BigDecimal GN0, BigDecimal GG, BigDecimal[] GF)
    {
        this.MUF = MUF;
        this.D = D;
        this.J = J;
        this.AMUN = AMUN;
        this.GN0 = GN0;
        this.GG = GG;
        this.GF = GF;
    }

    public int getMUF()
    {
        return MUF;
    }

    public BigDecimal getD()
    {
        return D;
    }

    public Spin getJ()
    {
        return J;
    }

    public BigDecimal getAMUN()
    {
        return AMUN;
    }

    public BigDecimal getGN0()
    {
        return GN0;
    }

    public BigDecimal getGG()
    {
        return GG;
    }

    public BigDecimal[] getGF()
    {
        return GF;
    }
}
