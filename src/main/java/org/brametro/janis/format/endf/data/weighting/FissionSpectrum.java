/*
 * Evaluates C sqrt(E) exp(-E/theta) within the inherited definition range. C and theta are copied
 * from the parameters at construction and can be changed afterwards through setters. Value ranges
 * use the endpoints plus the peak, and integrals use the closed form through
 * SpectrumMath.lowerGamma3Over2.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.math.DoubleRange;

/**
 * Fission (Maxwellian) spectrum phi(E) = C sqrt(E) exp(-E/theta).
 */
public class FissionSpectrum extends SpectrumFunction
{
    public static final long serialVersionUID = 5350643909130537284L;

    private double c;
    private double theta;

    public FissionSpectrum(DoubleRange definitionRange, FissionSpectrumParameters parameters)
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

    @Override
    public double getY(double xValue)
    {
        if (!isDefined(xValue))
        {
            return Double.NaN;
        }
        // An infinite energy would give infinity times zero, which is NaN, so the limit 0 is
        // returned instead.
        if (Double.isInfinite(xValue))
        {
            return 0;
        }
        return c * Math.sqrt(xValue) * Math.exp(-xValue / theta);
    }

    @Override
    public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues)
    {
        DoubleRange r = definitionRange.intersection(xRange);
        if (r.isEmpty())
        {
            return DoubleRange.EMPTY;
        }
        // increasing up to theta/2, decreasing after
        final double atMax = r.isInRange(theta / 2) ? getY(theta / 2) : Double.NaN;
        // The extreme values lie among the two endpoints and the peak at theta/2 when it is
        // inside; a NaN peak is ignored by SpectrumMath.range.
        return SpectrumMath.range(onlyPositiveValues, getY(r.getMin()), getY(r.getMax()), atMax);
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
        // C theta^(3/2) (gamma(3/2, b/theta) - gamma(3/2, a/theta))
        return c * Math.pow(theta, 1.5) * (SpectrumMath.lowerGamma3Over2(b / theta) - SpectrumMath.lowerGamma3Over2(a / theta));
    }
}
