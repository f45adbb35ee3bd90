/*
 * Immutable holder for one case-A parameter set: a spin J and four BigDecimal values D, AMUN, GN0
 * and GG. The constructor sets them once, and the getters read them back with no checks or
 * conversion.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

public class UnresolvedResonancesCaseAParameters implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal D;

    private final Spin J;

    private final BigDecimal AMUN;

    private final BigDecimal GN0;

    private final BigDecimal GG;

    /**
     * Arguments are stored as given, so a null argument reaches the matching getter unchanged.
     */
    public UnresolvedResonancesCaseAParameters(BigDecimal D, Spin J, BigDecimal AMUN, BigDecimal GN0, BigDecimal GG)
    {
        this.D = D;
        this.J = J;
        this.AMUN = AMUN;
        this.GN0 = GN0;
        this.GG = GG;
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
}
