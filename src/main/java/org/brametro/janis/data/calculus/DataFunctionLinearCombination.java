/*
 * Computes offset plus a weighted sum of the operand functions. getFunction gathers the operand
 * functions, the factors converting this data's x units to each operand's, and each operand's y
 * unit to the first operand's. It can extend every function to the union of their ranges before
 * passing everything to LinearCombinationFunction.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.math.units.Unit;

/**
 * offset + coefs[0]*operand0 + coefs[1]*operand1 + ... in the unit of the first operand.
 * The result is defined where all operands are, or, with union ranges, on the union of their
 * ranges, an operand taking the outside value where it is not defined.
 */
public class DataFunctionLinearCombination extends DataFunctionComputed {

    public static final long serialVersionUID = 5350643909130537284L;

    private final double offset;
    private final double[] coefs;
    private final boolean unionRanges;
    private final double outsideValue;

    public DataFunctionLinearCombination(String name, double offset, DataFunction[] operands, double[] coefs) {
        // Default form: the result is defined where all operands are, and the outside value 0.0
        // only matters when unionRanges is true.
        this(name, offset, operands, coefs, false, 0.0);
    }

    public DataFunctionLinearCombination(String name, double offset, DataFunction[] operands, double[] coefs,
            boolean unionRanges, double outsideValue) {
        super(name, operands);
        // Each operand needs exactly one coefficient, so two operands with three coefs are
        // rejected.
        if (coefs.length != operands.length) {
            throw new IllegalArgumentException("coefs.length=" + coefs.length + " operands.length=" + operands.length);
        }
        this.offset = offset;
        this.coefs = coefs;
        this.unionRanges = unionRanges;
        this.outsideValue = outsideValue;
    }

    public double getOffset() {
        return offset;
    }

    public double[] getCoefs() {
        return coefs;
    }

    public boolean isUnionRanges() {
        return unionRanges;
    }

    public double getOutsideValue() {
        return outsideValue;
    }

    @Override
    public Unit getYUnit() {
        // The first operand's y unit is the result unit, and getYFactors converts every operand
        // into it.
        return operands[0].getYUnit();
    }

    @Override
    public Function getFunction() {
        Function[] functions = getOperandsFunctions();
        double[][] xFactors = getXFactors(functions);
        // With union ranges, an operand outside its own range contributes outsideValue; with 0.0
        // the sum there comes from the other operands alone.
        if (unionRanges) {
            functions = extendToUnionRanges(functions, xFactors, outsideValue);
        }
        return new LinearCombinationFunction(offset, functions, coefs, xFactors, getYFactors(getYUnit()));
    }
}
