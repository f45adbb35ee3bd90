/*
 * Computes coef times the product of the operands. getYUnit multiplies the operand units in order.
 * getFunction collects the operands' functions and their x factors from DataFunctionComputed and
 * wraps them in ProductFunction, whose combine folds the y values. ProductFunction is
 * package-visible so that DataFunctionProductE can reuse it.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.math.units.Unit;

/**
 * coef * operand0 * operand1 * ..., in the product of the operands' units.
 */
public class DataFunctionProduct extends DataFunctionComputed {

    public static final long serialVersionUID = 5350643909130537284L;

    private final double coef;

    public DataFunctionProduct(String name, DataFunction[] operands, double coef) {
        super(name, operands);
        this.coef = coef;
    }

    public double getCoef() {
        return coef;
    }

    @Override
    public Unit getYUnit() {
        // Reads operands[0], so at least one operand is required; an empty operand array throws
        // ArrayIndexOutOfBoundsException here.
        Unit result = operands[0].getYUnit();
        for (int i = 1; i < operands.length; i++) {
            result = result.multiply(operands[i].getYUnit());
        }
        return result;
    }

    @Override
    public Function getFunction() {
        Function[] functions = getOperandsFunctions();
        return new ProductFunction(functions, getXFactors(functions), coef);
    }

    /**
     * coef times the product of the functions.
     */
    static class ProductFunction extends OperandsFunction {

        public static final long serialVersionUID = 5350643909130537284L;

        private final double coef;

        ProductFunction(Function[] functions, double[][] xFactors, double coef) {
            super(functions, xFactors, null);
            this.coef = coef;
        }

        @Override
        protected double combine(double[] ys) {
            // The fold starts from coef. For example, coef 2 and ys {3, 0.5} give 2 * 3 * 0.5 = 3.
            // An empty ys returns coef itself.
            double result = coef;
            for (double y : ys) {
                result *= y;
            }
            return result;
        }
    }
}
