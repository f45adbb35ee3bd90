/*
 * Histogram interpolation keeps the value at the left-hand y1 between two points. Integration is
 * therefore a rectangle, and solving for a y gives either the whole interval or nothing. A single
 * shared instance is kept, including across deserialization.
 */
package org.brametro.janis.format.endf.data;

import org.brametro.math.DoubleRange;

/**
 * INT=1: y is constant (y1) over the interval (histogram).
 */
public final class ENDF_ConstantInterpolator implements ENDF_Interpolator
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final ENDF_ConstantInterpolator INSTANCE = new ENDF_ConstantInterpolator();

    private ENDF_ConstantInterpolator()
    {
    }

    /**
     * Returns the shared instance in place of a deserialized copy, so only INSTANCE remains in
     * use.
     */
    private Object readResolve()
    {
        return INSTANCE;
    }

    @Override
    public int getINTCode()
    {
        return 1;
    }

    @Override
    public double interpolate(double x1, double y1, double x2, double y2, double x)
    {
        return y1;
    }

    @Override
    public double integral(double x1, double y1, double x2, double y2, double a, double b)
    {
        // Example: y1=3 over a=1, b=4 gives 9; y2 plays no part.
        return y1 * (b - a);
    }

    @Override
    public DoubleRange intersection(double x1, double y1, double x2, double y2, double y)
    {
        // The comparison is exact, so a y that differs from y1 only by rounding gives EMPTY.
        return y == y1 ? new DoubleRange(x1, x2) : DoubleRange.EMPTY;
    }

    @Override
    public String toString()
    {
        return "Constant (histogram)";
    }
}
