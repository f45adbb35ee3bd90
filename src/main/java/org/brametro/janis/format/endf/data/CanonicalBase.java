package org.brametro.janis.format.endf.data;

/**
 * The canonical basis 1, x, x^2...: coefficients are kept as they are.
 */
public final class CanonicalBase extends PolynomialBase
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final CanonicalBase INSTANCE = new CanonicalBase();

    private CanonicalBase()
    {
    }

    /**
     * Makes a deserialized base the same object as INSTANCE, which identity checks such as
     * specificBase == ... rely on.
     */
    private Object readResolve()
    {
        return INSTANCE;
    }

    @Override
    public double[] toCanonicalCoeffs(double[] specificCoeffs)
    {
        // Returns a copy, so changing the result leaves the input unchanged.
        return specificCoeffs.clone();
    }
}
