package org.brametro.janis.format.endf.data;

import java.io.Serializable;

/**
 * A basis in which ENDF gives polynomial coefficients. Each basis has a single instance, which
 * ENDF_Polynomial compares by identity.
 */
public abstract class PolynomialBase implements Serializable
{
    /**
     * Each basis keeps one instance, also after deserialization, because comparison is by
     * identity.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * @param specificCoeffs coefficients in this basis
     * @return the coefficients of the same polynomial in the canonical basis, by increasing rank
     *         (c0 + c1 x + c2 x^2 + ...)
     */
    public abstract double[] toCanonicalCoeffs(double[] specificCoeffs);
}
