/*
 * Evaluates the offset plus the sum of each operand's value times its coefficient, and relies on
 * OperandsFunction for variable merging, unit factors and the domain.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.Function;

/**
 * offset + coefs[0]*f0 + coefs[1]*f1 + ...
 */
public class LinearCombinationFunction extends OperandsFunction {

    public static final long serialVersionUID = 5350643909130537284L;

    private final double offset;
    private final double[] coefs;

    /**
     * Passes null factors, which OperandsFunction turns into factors of 1.
     */
    public LinearCombinationFunction(double offset, Function[] functions, double[] coefs) {
        this(offset, functions, coefs, null, null);
    }

    LinearCombinationFunction(double offset, Function[] functions, double[] coefs, double[][] xFactors, double[] yFactors) {
        super(functions, xFactors, yFactors);
        // One coefficient per function is required because combine indexes coefs by operand
        // position.
        if (coefs.length != functions.length) {
            throw new IllegalArgumentException("coefs.length=" + coefs.length + " functions.length=" + functions.length);
        }
        this.offset = offset;
        this.coefs = coefs;
    }

    @Override
    protected double combine(double[] ys) {
        // Example: offset 1, coefs {2, 3} and operand values {4, 5} give 1 + 8 + 15 = 24.
        double result = offset;
        for (int i = 0; i < ys.length; i++) {
            result += coefs[i] * ys[i];
        }
        return result;
    }
}
