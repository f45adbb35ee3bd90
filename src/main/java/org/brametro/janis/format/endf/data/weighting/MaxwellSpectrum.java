/*
 * Evaluates C E exp(-E/theta) within the inherited definition range. C and theta are copied from
 * the parameters at construction and can be changed through setters. Ranges check the endpoints
 * and the peak at theta, and integrals use the closed-form primitive through primitiveTerm.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.math.DoubleRange;

/**
 * Maxwell spectrum phi(E) = C E exp(-E/theta).
 */
public class MaxwellSpectrum extends SpectrumFunction
{
    public static final long serialVersionUID = 5350643909130537284L;

    private double c;
    private double theta;

    public MaxwellSpectrum(DoubleRange definitionRange, MaxwellSpectrumParameters parameters)
    {
        super(definitionRange);
        this.c = parameters.getC();
        this.theta = parameters.getTheta();
    }

    public double getC()
    {
        return c;
    }

    public void setC(double c)
    {
        this.c = c;
    }

    public double getTheta()
    {
        return theta;
    }

    public void setTheta(double theta)
    {
        this.theta = theta;
    }

    private double primitiveTerm(double E)
    {
        // At infinite E the product (E + theta) exp(-E/theta) would be infinity times zero, which
        // is NaN, so its limit 0 is used.
        return Double.isInfinite(E) ? 0 : (E + theta) * Math.exp(-E / theta);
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
            // Same infinity-times-zero limit as in primitiveTerm.
            return 0;
        }
        return c * xValue * Math.exp(-xValue / theta);
    }

    @Override
    public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues)
    {
        DoubleRange r = definitionRange.intersection(xRange);
        if (r.isEmpty())
        {
            return DoubleRange.EMPTY;
        }
        // increasing up to theta, decreasing after
        final double atTheta = r.isInRange(theta) ? getY(theta) : Double.NaN;
        return SpectrumMath.range(onlyPositiveValues, getY(r.getMin()), getY(r.getMax()), atTheta);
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
        // primitive -C theta (E + theta) exp(-E/theta)
        return c * theta * (primitiveTerm(a) - primitiveTerm(b));
    }
}
