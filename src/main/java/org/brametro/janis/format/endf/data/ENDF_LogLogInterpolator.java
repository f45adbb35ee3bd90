package org.brametro.janis.format.endf.data;

import org.brametro.math.DoubleRange;

/**
 * INT=5: ln(y) is linear in ln(x). Needs x1, x2 &gt; 0 and y1, y2 of the same sign and not zero;
 * otherwise y is linear in x.
 */
public final class ENDF_LogLogInterpolator implements ENDF_Interpolator
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final ENDF_LogLogInterpolator INSTANCE = new ENDF_LogLogInterpolator();

    private ENDF_LogLogInterpolator()
    {
    }

    private Object readResolve()
    {
        return INSTANCE;
    }

    @Override
    public int getINTCode()
    {
        return 5;
    }

    private static boolean isLogDefined(double x1, double y1, double x2, double y2)
    {
        // Combines both log conditions: positive x for ln(x / x1), and same-sign non-zero y for
        // ln(y2 / y1).
        return x1 > 0 && x2 > 0 && x1 != x2 && y1 * y2 > 0;
    }

    @Override
    public double interpolate(double x1, double y1, double x2, double y2, double x)
    {
        if (!isLogDefined(x1, y1, x2, y2))
        {
            return ENDF_LinLinInterpolator.INSTANCE.interpolate(x1, y1, x2, y2, x);
        }
        // Example: (1, 1) and (10, 100) have s = 2, so x = 3 gives 9.
        return y1 * Math.exp(Math.log(y2 / y1) * Math.log(x / x1) / Math.log(x2 / x1));
    }

    /**
     * With s = ln(y2 / y1) / ln(x2 / x1), y = y1 (x / x1)^s, whose primitive is
     * y1 x1 (x / x1)^(s+1) / (s + 1), or y1 x1 ln(x) when s = -1.
     */
    @Override
    public double integral(double x1, double y1, double x2, double y2, double a, double b)
    {
        if (!isLogDefined(x1, y1, x2, y2))
        {
            return ENDF_LinLinInterpolator.INSTANCE.integral(x1, y1, x2, y2, a, b);
        }
        final double s = Math.log(y2 / y1) / Math.log(x2 / x1);
        // At s = -1 the power form divides by zero, so the ln form is used within a tolerance of
        // 1e-12.
        if (Math.abs(s + 1) < 1e-12)
        {
            // Needs a, b > 0. Here y1 x1 ln(b / a) is the difference of the two primitives.
            return y1 * x1 * Math.log(b / a);
        }
        return y1 * x1 * (Math.pow(b / x1, s + 1) - Math.pow(a / x1, s + 1)) / (s + 1);
    }

    @Override
    public DoubleRange intersection(double x1, double y1, double x2, double y2, double y)
    {
        if (!isLogDefined(x1, y1, x2, y2))
        {
            return ENDF_LinLinInterpolator.INSTANCE.intersection(x1, y1, x2, y2, y);
        }
        if (y1 == y2)
        {
            return y == y1 ? new DoubleRange(x1, x2) : DoubleRange.EMPTY;
        }
        if (y / y1 <= 0)
        {
            return DoubleRange.EMPTY;
        }
        final double s = Math.log(y2 / y1) / Math.log(x2 / x1);
        // s is not 0 here since y1 != y2, so 1 / s is finite. With the example above, y = 9 gives
        // x = 3.
        return ENDF_LinLinInterpolator.pointIn(x1 * Math.pow(y / y1, 1 / s), x1, x2);
    }

    @Override
    public String toString()
    {
        return "Log-log";
    }
}
