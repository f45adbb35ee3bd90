/*
 * Interpolation with y linear in ln(x), covering values, a closed-form integral and the x where a
 * given y is reached. It falls back to linear interpolation whenever x1 or x2 is not positive or
 * the two are equal.
 */
package org.brametro.janis.format.endf.data;

import org.brametro.math.DoubleRange;

/**
 * INT=3: y is linear in ln(x). Needs x1, x2 &gt; 0; otherwise y is linear in x.
 */
public final class ENDF_LinLogInterpolator implements ENDF_Interpolator
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final ENDF_LinLogInterpolator INSTANCE = new ENDF_LinLogInterpolator();

    private ENDF_LinLogInterpolator()
    {
    }

    private Object readResolve()
    {
        return INSTANCE;
    }

    @Override
    public int getINTCode()
    {
        return 3;
    }

    private static boolean isLogDefined(double x1, double x2)
    {
        // Equal x values would make ln(x2/x1) zero and cause a division by zero; non-positive
        // values have no logarithm.
        return x1 > 0 && x2 > 0 && x1 != x2;
    }

    @Override
    public double interpolate(double x1, double y1, double x2, double y2, double x)
    {
        if (!isLogDefined(x1, x2))
        {
            return ENDF_LinLinInterpolator.INSTANCE.interpolate(x1, y1, x2, y2, x);
        }
        // Example: x1=1, y1=0, x2=100, y2=2, x=10 gives 2*ln(10)/ln(100) = 1.
        return y1 + (y2 - y1) * Math.log(x / x1) / Math.log(x2 / x1);
    }

    /**
     * With c = (y2 - y1) / ln(x2 / x1), y = y1 + c ln(x / x1), whose primitive is
     * y1 x + c (x ln(x / x1) - x).
     */
    @Override
    public double integral(double x1, double y1, double x2, double y2, double a, double b)
    {
        if (!isLogDefined(x1, x2))
        {
            return ENDF_LinLinInterpolator.INSTANCE.integral(x1, y1, x2, y2, a, b);
        }
        final double c = (y2 - y1) / Math.log(x2 / x1);
        // This is the primitive at b minus the primitive at a; both a and b must be positive for
        // a*ln(a/x1) and b*ln(b/x1) to be defined.
        return y1 * (b - a) + c * (b * Math.log(b / x1) - a * Math.log(a / x1) - (b - a));
    }

    @Override
    public DoubleRange intersection(double x1, double y1, double x2, double y2, double y)
    {
        if (!isLogDefined(x1, x2))
        {
            return ENDF_LinLinInterpolator.INSTANCE.intersection(x1, y1, x2, y2, y);
        }
        // When y1 = y2 the slope c would be zero, so the constant case is handled before anything
        // divides by c.
        if (y1 == y2)
        {
            return y == y1 ? new DoubleRange(x1, x2) : DoubleRange.EMPTY;
        }
        final double c = (y2 - y1) / Math.log(x2 / x1);
        // Inverts y = y1 + c ln(x/x1) to get x = x1 exp((y - y1)/c).
        return ENDF_LinLinInterpolator.pointIn(x1 * Math.exp((y - y1) / c), x1, x2);
    }

    @Override
    public String toString()
    {
        return "Linear-log";
    }
}
