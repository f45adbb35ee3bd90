/*
 * Converts coefficients over the Legendre polynomials into plain power-series coefficients.
 * legendrePolynomials builds the power coefficients of P0..Pn by the three-term recurrence, and
 * toCanonicalCoeffs adds each input coefficient times its row. readResolve keeps INSTANCE as the
 * single instance.
 */
package org.brametro.janis.format.endf.data;

/**
 * The Legendre polynomials P0, P1, P2...: f(x) = sum of c_l P_l(x).
 */
public final class LegendreBase extends PolynomialBase
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final LegendreBase INSTANCE = new LegendreBase();

    private LegendreBase()
    {
    }

    /**
     * Deserialization hands back the shared instance, so identity comparisons of the basis still
     * hold after a copy is read.
     */
    private Object readResolve()
    {
        return INSTANCE;
    }

    /**
     * Canonical coefficients of P0 to Pn, from (l+1) P_{l+1} = (2l+1) x P_l - l P_{l-1}.
     * Row l holds P_l, e.g. P2 = -1/2 + 3/2 x^2.
     */
    static double[][] legendrePolynomials(int n)
    {
        final double[][] p = new double[n + 1][];
        for (int l = 0; l <= n; l++)
        {
            p[l] = new double[l + 1];
            if (l == 0)
            {
                p[0][0] = 1;
            }
            else if (l == 1)
            {
                p[1][1] = 1;
            }
            else
            {
                final int m = l - 1;
                for (int k = 0; k <= m; k++)
                {
                    // Adds (2m+1)/(m+1) x P_m, shifted up one power by the x; for l=2, m=1 this
                    // puts 3*1/2 = 1.5 in p[2][2].
                    p[l][k + 1] += (2 * m + 1) * p[m][k] / (m + 1);
                }
                for (int k = 0; k <= m - 1; k++)
                {
                    // Subtracts m/(m+1) P_{m-1}, which only touches powers up to m-1.
                    p[l][k] -= m * p[m - 1][k] / (m + 1);
                }
            }
        }
        return p;
    }

    @Override
    public double[] toCanonicalCoeffs(double[] specificCoeffs)
    {
        final int n = specificCoeffs.length;
        final double[] result = new double[n];
        if (n == 0)
        {
            return result;
        }
        // n coefficients need rows P0..P_{n-1}; for example {a, b} gives {a, b}, since P0=1 and
        // P1=x.
        final double[][] p = legendrePolynomials(n - 1);
        for (int l = 0; l < n; l++)
        {
            for (int k = 0; k <= l; k++)
            {
                result[k] += specificCoeffs[l] * p[l][k];
            }
        }
        return result;
    }
}
