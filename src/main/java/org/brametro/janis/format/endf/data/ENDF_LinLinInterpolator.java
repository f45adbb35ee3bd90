/*
 * Linear interpolation between two points, which the log-based laws also use when their logarithms
 * are not defined. The integral is the trapezoid rule, which is exact for a straight line.
 * Intersection solves the line for x and keeps x only if it lies inside the interval.
 */
package org.brametro.janis.format.endf.data;

import org.brametro.math.DoubleRange;

/**
 * INT=2: y is linear in x.
 */
public final class ENDF_LinLinInterpolator implements ENDF_Interpolator
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final ENDF_LinLinInterpolator INSTANCE = new ENDF_LinLinInterpolator();

    private ENDF_LinLinInterpolator()
    {
    }

    private Object readResolve()
    {
        return INSTANCE;
    }

    @Override
    public int getINTCode()
    {
        return 2;
    }

    @Override
    public double interpolate(double x1, double y1, double x2, double y2, double x)
    {
        // A zero-width interval would divide by zero, so y1 is returned instead.
        if (x2 == x1)
        {
            return y1;
        }
        return y1 + (y2 - y1) * (x - x1) / (x2 - x1);
    }

    @Override
    public double integral(double x1, double y1, double x2, double y2, double a, double b)
    {
        return (b - a) * (interpolate(x1, y1, x2, y2, a) + interpolate(x1, y1, x2, y2, b)) / 2;
    }

    @Override
    public DoubleRange intersection(double x1, double y1, double x2, double y2, double y)
    {
        if (y1 == y2)
        {
            return y == y1 ? new DoubleRange(x1, x2) : DoubleRange.EMPTY;
        }
        // Example: with points (1,2) and (3,6), y=4 gives x = 1 + 2*2/4 = 2.
        final double x = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
        return pointIn(x, x1, x2);
    }

    /**
     * The log laws use this too: a NaN or an x outside [x1, x2], taken in either order, gives
     * EMPTY; otherwise the result is the single point x.
     */
    static DoubleRange pointIn(double x, double x1, double x2)
    {
        if (Double.isNaN(x) || x < Math.min(x1, x2) || x > Math.max(x1, x2))
        {
            return DoubleRange.EMPTY;
        }
        return new DoubleRange(x, x);
    }

    @Override
    public String toString()
    {
        return "Linear-linear";
    }
}
