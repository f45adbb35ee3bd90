/*
 * Evaluates the peaked function C exp(-(sqrt(E) - sqrt(EFus))^2 / theta) within the inherited
 * definition range. Its parameters are copied at construction and can be changed by setters.
 * isVanishing short-cuts values and integrals to zero when EFus or theta is infinite, and
 * integrals come from the closed-form primitive in u = sqrt(E).
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.math.DoubleRange;

/**
 * Fusion spectrum phi(E) = C exp(-(sqrt(E) - sqrt(EFus))^2 / theta), a peak around EFus; zero everywhere when EFus or theta is infinite.
 */
public class FusionSpectrum extends SpectrumFunction
{
    public static final long serialVersionUID = 5350643909130537284L;

    private double c;
    private double theta;
    private double eFus;

    public FusionSpectrum(DoubleRange definitionRange, FusionSpectrumParameters parameters)
    {
        super(definitionRange);
        this.c = parameters.getC();
        this.theta = parameters.getTheta();
        this.eFus = parameters.getEFus();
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

    public double getEFus()
    {
        return eFus;
    }

    public void setEFus(double eFus)
    {
        this.eFus = eFus;
    }

    private boolean isVanishing()
    {
        return Double.isInfinite(eFus) || Double.isInfinite(theta);
    }

    /**
     * Antiderivative of 2u exp(-(u - u0)^2/theta): splitting 2u into 2(u - u0) + 2u0 gives the
     * exponential term plus the erf term. At infinite u the exponential term is 0 and erf is 1,
     * and that limit is returned directly.
     */
    private double primitive(double u)
    {
        final double u0 = Math.sqrt(eFus);
        if (Double.isInfinite(u))
        {
            return u0 * Math.sqrt(Math.PI * theta);
        }
        final double d = u - u0;
        return -theta * Math.exp(-d * d / theta) + u0 * Math.sqrt(Math.PI * theta) * SpectrumMath.erf(d / Math.sqrt(theta));
    }

    @Override
    public double getY(double xValue)
    {
        if (!isDefined(xValue))
        {
            return Double.NaN;
        }
        if (isVanishing() || Double.isInfinite(xValue))
        {
            return 0;
        }
        final double d = Math.sqrt(xValue) - Math.sqrt(eFus);
        // Example: at E = EFus the difference d is 0 and the value is C, the peak.
        return c * Math.exp(-d * d / theta);
    }

    @Override
    public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues)
    {
        DoubleRange r = definitionRange.intersection(xRange);
        if (r.isEmpty())
        {
            return DoubleRange.EMPTY;
        }
        // Besides the endpoints, only the peak at EFus can be an extreme, so it is added when it
        // lies inside the range.
        final double atMax = r.isInRange(eFus) ? getY(eFus) : Double.NaN;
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
        if (isVanishing())
        {
            return 0;
        }
        // with u = sqrt(E): integral of 2u exp(-(u - u0)^2/theta) du
        return c * (primitive(Math.sqrt(b)) - primitive(Math.sqrt(a)));
    }
}
