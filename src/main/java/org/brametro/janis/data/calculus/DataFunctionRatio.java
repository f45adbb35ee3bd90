/*
 * Computes coef * numerator / denominator from exactly two operands, fixed by the constructor.
 * Index 0 is the numerator and index 1 the denominator, and the getters, getYUnit and
 * RatioFunction.combine all rely on that order. getFunction collects the operand functions and
 * their x factors from DataFunctionComputed.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.math.units.Unit;

/**
 * coef * numerator / denominator, in the ratio of their units.
 */
public class DataFunctionRatio extends DataFunctionComputed {

    public static final long serialVersionUID = 5350643909130537284L;

    private final double coef;

    public DataFunctionRatio(String name, DataFunction numerator, DataFunction denominator, double coef) {
        super(name, new DataFunction[] { numerator, denominator });
        this.coef = coef;
    }

    public DataFunction getNumerator() {
        return operands[0];
    }

    public DataFunction getDenominator() {
        return operands[1];
    }

    public double getCoef() {
        return coef;
    }

    @Override
    public Unit getYUnit() {
        // The y unit is the numerator's unit divided by the denominator's.
        return operands[0].getYUnit().divide(operands[1].getYUnit());
    }

    @Override
    public Function getFunction() {
        Function[] functions = getOperandsFunctions();
        return new RatioFunction(functions, getXFactors(functions), coef);
    }

    /**
     * coef * f0 / f1; NaN where f1 is 0.
     */
    private static class RatioFunction extends OperandsFunction {

        public static final long serialVersionUID = 5350643909130537284L;

        private final double coef;

        RatioFunction(Function[] functions, double[][] xFactors, double coef) {
            super(functions, xFactors, null);
            this.coef = coef;
        }

        @Override
        protected double combine(double[] ys) {
            // Only an exact zero is caught. For example, coef 2 with ys {3, 0} gives NaN instead
            // of infinity, while ys {3, 1.5} gives 4. A tiny nonzero denominator still divides.
            if (ys[1] == 0.0) {
                return Double.NaN;
            }
            return coef * ys[0] / ys[1];
        }
    }
}
