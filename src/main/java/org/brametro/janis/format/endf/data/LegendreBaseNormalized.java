package org.brametro.janis.format.endf.data;

/**
 * The normalized Legendre expansion of ENDF angular distributions:
 * f(mu) = 1/2 + sum over l = 1..NL of (2l+1)/2 a_l P_l(mu), given by its coefficients a_1..a_NL.
 */
public final class LegendreBaseNormalized extends PolynomialBase
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final LegendreBaseNormalized INSTANCE = new LegendreBaseNormalized();

    private LegendreBaseNormalized()
    {
    }

    /**
     * Keeps the single instance through deserialization, as bases are compared by identity.
     */
    private Object readResolve()
    {
        return INSTANCE;
    }

    @Override
    public double[] toCanonicalCoeffs(double[] specificCoeffs)
    {
        final double[] legendreCoeffs = new double[specificCoeffs.length + 1];
        // The l = 0 term 1/2 is not among the ENDF coefficients, so the result has one coefficient
        // more than the input. For example, a_1 = 0.3 gives {0.5, 0.45}, that is 0.5 + 0.45 mu.
        legendreCoeffs[0] = 0.5;
        for (int l = 1; l < legendreCoeffs.length; l++)
        {
            legendreCoeffs[l] = (2 * l + 1) / 2.0 * specificCoeffs[l - 1];
        }
        return LegendreBase.INSTANCE.toCanonicalCoeffs(legendreCoeffs);
    }
}
