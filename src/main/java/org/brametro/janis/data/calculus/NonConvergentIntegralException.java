/*
 * Unchecked exception for an integration that stopped short of its precision; its message names
 * the function, the range and the iteration count.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.Function;
import org.brametro.math.DoubleRange;

/**
 * Thrown when a numerical integration does not reach the requested precision.
 */
public class NonConvergentIntegralException extends RuntimeException {

    public static final long serialVersionUID = 5350643909130537284L;

    public NonConvergentIntegralException(Function function, DoubleRange integrationRange, int nbIterations) {
        // Function and range appear through their toString, so a NodeFunction shows only its kind
        // name.
        super("Integral of " + function + " on " + integrationRange + " does not converge after "
                + nbIterations + " iterations");
    }
}
