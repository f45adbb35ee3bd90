/*
 * Interpolation with ln(y) linear in x, which gives exponential growth or decay between the
 * points. It falls back to linear interpolation when y1 and y2 are not both non-zero and of the
 * same sign, or when x1 equals x2.
 */
package org.brametro.janis.format.endf.data;

import org.brametro.math.DoubleRange;

/**
 * INT=4: ln(y) is linear in x. Needs y1 and y2 of the same sign and not zero; otherwise y is
 * linear in x.
 */
public final class ENDF_LogLinInterpolator implements ENDF_Interpolator
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final ENDF_LogLinInterpolator INSTANCE = new ENDF_LogLinInterpolator();

    private ENDF_LogLinInterpolator()
    {
    }

    private Object readResolve()
    {
        return INSTANCE;
    }

    @Override
    public int getINTCode()
    {
        return 4;
    }

    private static boolean isLogDefined(double x1, double y1, double x2, double y2)
    {
        // A positive product rules out a zero y and mixed signs, the cases where ln(y2/y1) is
        // undefined.
        return y1 * y2 > 0 && x1 != x2;
    }

    @Override
    public double interpolate(double x1, double y1, double x2, double y2, double x)
    {
        if (!isLogDefined(x1, y1, x2, y2))
        {
            return ENDF_LinLinInterpolator.INSTANCE.interpolate(x1, y1, x2, y2, x);
        }
        // Example: with points (0,1) and (1,4), x=0.5 gives exp(ln(4)*0.5) = 2.
        return y1 * Math.exp(Math.log(y2 / y1) * (x - x1) / (x2 - x1));
    }

    /**
     * With k = ln(y2 / y1) / (x2 - x1), y = y1 exp(k (x - x1)), whose primitive is
     * y1 exp(k (x - x1)) / k.
     */
    @Override
    public double integral(double x1, double y1, double x2, double y2, double a, double b)
    {
        if (!isLogDefined(x1, y1, x2, y2))
        {
            return ENDF_LinLinInterpolator.INSTANCE.integral(x1, y1, x2, y2, a, b);
        }
        final double k = Math.log(y2 / y1) / (x2 - x1);
        // k is zero when y1 equals y2, and the division by k below would then fail; in that case
        // the function is the constant y1.
        if (k == 0)
        {
            return y1 * (b - a);
        }
        return y1 * (Math.exp(k * (b - x1)) - Math.exp(k * (a - x1))) / k;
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
        // y must be non-zero and share the sign of y1, because every interpolated value keeps that
        // sign.
        if (y / y1 <= 0)
        {
            return DoubleRange.EMPTY;
        }
        final double k = Math.log(y2 / y1) / (x2 - x1);
        // Inverts y = y1 exp(k (x - x1)) to get x = x1 + ln(y/y1)/k.
        return ENDF_LinLinInterpolator.pointIn(x1 + Math.log(y / y1) / k, x1, x2);
    }

    @Override
    public String toString()
    {
        return "Log-linear";
    }
}
