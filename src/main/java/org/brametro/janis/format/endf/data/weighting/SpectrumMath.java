package org.brametro.janis.format.endf.data.weighting;

/**
 * Special functions used by the analytic spectra (of the weightings and of the ENDF energy
 * distributions).
 */
public final class SpectrumMath
{
    private SpectrumMath()
    {
    }

    /**
     * Error function, from the complementary error function of Numerical Recipes (erfcc,
     * fractional error below 1.2e-7).
     */
    public static double erf(double x)
    {
        if (Double.isInfinite(x))
        {
            return x > 0 ? 1 : -1;
        }
        final double z = Math.abs(x);
        final double t = 1.0 / (1.0 + 0.5 * z);
        final double erfc = t * Math.exp(-z * z - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
            + t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587 + t * (-0.82215223 + t * 0.17087277)))))))));
        // erf is odd, so a negative x reuses the approximation at |x| and flips the sign.
        return x >= 0 ? 1 - erfc : erfc - 1;
    }

    /**
     * Lower incomplete gamma function gamma(3/2, x) = sqrt(pi)/2 erf(sqrt(x)) - sqrt(x) e^-x.
     */
    public static double lowerGamma3Over2(double x)
    {
        if (Double.isInfinite(x))
        {
            // Without this check, sqrt(x) e^-x is infinity times 0, which is NaN. The limit is
            // gamma(3/2) = sqrt(pi)/2, about 0.886.
            return Math.sqrt(Math.PI) / 2;
        }
        final double s = Math.sqrt(x);
        // For x = 1 this gives 0.886 * 0.843 - 0.368, about 0.379.
        return Math.sqrt(Math.PI) / 2 * erf(s) - s * Math.exp(-x);
    }

    /**
     * Range of the candidate values, keeping only the positive ones when asked.
     */
    static org.brametro.math.DoubleRange range(boolean onlyPositiveValues, double... values)
    {
        org.brametro.math.DoubleRange.Builder builder = new org.brametro.math.DoubleRange.Builder();
        for (double v : values)
        {
            // NaN values never widen the range. When asked, values at or below 0 do not widen it
            // either.
            if (!Double.isNaN(v) && (!onlyPositiveValues || v > 0))
            {
                builder.addInRange(v);
            }
        }
        return builder.getResult();
    }
}
