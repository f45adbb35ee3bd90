/*
 * Specializes the product by E so that the factor is sqrt(E). It overrides only the factor unit
 * (the energy unit raised to 1/2) and the factor function. DataFunctionProductE still pairs that
 * factor with the data's function inside a product. SqrtFunction is a one-variable function on E
 * with closed forms for its y range and its integral, both clipped to
 * DoubleRange.POSITIVE_INFINITY.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.Variable;
import org.brametro.math.DoubleRange;
import org.brametro.math.Rational;
import org.brametro.math.units.Unit;

/**
 * A data function multiplied by the square root of the incident energy E (in the unit of E of
 * the data, eV when the data does not depend on E).
 */
public class DataFunctionProductSqrtE extends DataFunctionProductE {

    public static final long serialVersionUID = 5350643909130537284L;

    public DataFunctionProductSqrtE(DataFunctionLink dataLink) {
        super("x sqrt(E)", dataLink);
    }

    @Override
    protected Unit getFactorUnit(Unit energyUnit) {
        // For example, with E in eV the factor unit is eV^(1/2), so the y unit becomes the data's
        // unit times eV^(1/2).
        return energyUnit.pow(new Rational(1, 2));
    }

    @Override
    protected Function getFactorFunction() {
        return new SqrtFunction(Variable.E);
    }

    /**
     * sqrt(x), defined for x &gt;= 0.
     */
    private static class SqrtFunction extends SingleVarFunction {

        public static final long serialVersionUID = 5350643909130537284L;

        SqrtFunction(Variable v) {
            super(v);
        }

        @Override
        public boolean isDefined(double xValue) {
            return xValue >= 0.0;
        }

        @Override
        public double getY(double xValue) {
            return xValue >= 0.0 ? Math.sqrt(xValue) : Double.NaN;
        }

        @Override
        public DoubleRange getXRange(boolean onlyPositiveValues) {
            // Returns the same range whatever onlyPositiveValues is.
            return DoubleRange.POSITIVE_INFINITY;
        }

        @Override
        public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues) {
            // sqrt is increasing, so the y range comes straight from the ends of the clipped x
            // range. For example, x in [4, 9] gives [2, 3]. An empty clip is returned as it is.
            DoubleRange r = xRange.intersection(DoubleRange.POSITIVE_INFINITY);
            if (r.isEmpty()) {
                return r;
            }
            return new DoubleRange(Math.sqrt(r.getMin()), Math.sqrt(r.getMax()));
        }

        @Override
        public double getIntegral(DoubleRange integrationRange, double precision) {
            DoubleRange r = integrationRange.intersection(DoubleRange.POSITIVE_INFINITY);
            if (r.isEmpty()) {
                // An integration range with no part in the allowed domain yields NaN rather than
                // 0.
                return Double.NaN;
            }
            double a = r.getMin();
            double b = r.getMax();
            // Uses the antiderivative (2/3) x^(3/2) evaluated between the clipped ends. For
            // example, [1, 4] gives 2/3 * (8 - 1) = 14/3.
            return 2.0 / 3.0 * (b * Math.sqrt(b) - a * Math.sqrt(a));
        }

        @Override
        public FunctionVariableValues getXAvailableValues() {
            return new FunctionVariableValues(DoubleRange.POSITIVE_INFINITY);
        }
    }
}
