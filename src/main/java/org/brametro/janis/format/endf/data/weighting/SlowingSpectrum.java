/*
 * Evaluates C/E within the inherited definition range, with C copied from the parameters and
 * changeable by a setter. Ranges use only the endpoints, and integrals use the logarithm.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.math.DoubleRange;

/**
 * Slowing-down spectrum phi(E) = C/E.
 */
public class SlowingSpectrum extends SpectrumFunction
{
    public static final long serialVersionUID = 5350643909130537284L;

    private double c;

    public SlowingSpectrum(DoubleRange definitionRange, SlowingSpectrumParameters parameters)
    {
        super(definitionRange);
        this.c = parameters.getC();
    }

    public double getC()
    {
        return c;
    }

    public void setC(double c)
    {
        this.c = c;
    }

    @Override
    public double getY(double xValue)
    {
        if (!isDefined(xValue))
        {
            return Double.NaN;
        }
        if (Double.isInfinite(xValue))
        {
            return 0;
        }
        // At E = 0 this is an infinite value for positive C, not NaN.
        return c / xValue;
    }

    @Override
    public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues)
    {
        DoubleRange r = definitionRange.intersection(xRange);
        if (r.isEmpty())
        {
            return DoubleRange.EMPTY;
        }
        // C/E is monotonic, so its extremes are the endpoint values.
        return SpectrumMath.range(onlyPositiveValues, getY(r.getMin()), getY(r.getMax()));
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
        // A range of zero width returns 0 directly; for a = b = 0, b / a would be NaN.
        if (a == b)
        {
            return 0;
        }
        // Example: C = 1 over [1, e] gives ln(e) = 1.
        return c * Math.log(b / a);
    }
}
