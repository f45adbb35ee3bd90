/*
 * Evaluates a flat weighting spectrum whose value C is copied from a ConstantSpectrumParameters at
 * construction. Inside the inherited definition range every energy gives C, outside it the value
 * is NaN, and an integral is C times the width of the clipped range.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.math.DoubleRange;

/**
 * Constant spectrum phi(E) = C.
 */
public class ConstantSpectrum extends SpectrumFunction
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double c;

    public ConstantSpectrum(DoubleRange definitionRange, ConstantSpectrumParameters parameters)
    {
        super(definitionRange);
        this.c = parameters.getC();
    }

    public double getC()
    {
        return c;
    }

    @Override
    public double getY(double xValue)
    {
        if (!isDefined(xValue))
        {
            return Double.NaN;
        }
        return c;
    }

    @Override
    public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues)
    {
        DoubleRange r = definitionRange.intersection(xRange);
        if (r.isEmpty())
        {
            return DoubleRange.EMPTY;
        }
        // A flat function has only one value, so the range collapses to C alone; with
        // onlyPositiveValues it is empty when C is not positive.
        return SpectrumMath.range(onlyPositiveValues, c);
    }

    @Override
    public double getIntegral(DoubleRange integrationRange, double precision)
    {
        DoubleRange r = definitionRange.intersection(integrationRange);
        if (r.isEmpty())
        {
            return Double.NaN;
        }
        final double a = r.getMin();
        final double b = r.getMax();
        // Example: C = 2 over [1, 5] gives 2 * (5 - 1) = 8.
        return c * (b - a);
    }
}
