package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.DoubleRange;
import org.brametro.math.Rational;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * A data function multiplied by the square root of the incident energy E (in the unit of E of
 * the data, eV when the data does not depend on E).
 */
public class DataFunctionProductSqrtE extends DataFunctionComputed {

    public static final long serialVersionUID = 5350643909130537284L;

    public DataFunctionProductSqrtE(DataFunctionLink dataLink) {
        super("x sqrt(E)", new DataFunction[] { dataLink });
    }

    public DataFunctionLink getDataLink() {
        return (DataFunctionLink) operands[0];
    }

    @Override
    public VariableDimension[] getXDimensions() {
        VariableDimension[] dims = super.getXDimensions();
        for (VariableDimension vd : dims) {
            if (vd.getVariable().equals(Variable.E)) {
                return dims;
            }
        }
        VariableDimension[] result = new VariableDimension[dims.length + 1];
        System.arraycopy(dims, 0, result, 0, dims.length);
        result[dims.length] = new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT);
        return result;
    }

    @Override
    public Unit getYUnit() {
        Unit eUnit = DataFunctionProductE.getEnergyUnit(operands[0].getXDimensions());
        return operands[0].getYUnit().multiply(eUnit.pow(new Rational(1, 2)));
    }

    @Override
    public Function getFunction() {
        Function f = operands[0].getFunction();
        if (f == null) {
            throw new MissingOperandException("No function for [" + operands[0].getId() + "]");
        }
        Function[] functions = new Function[] { f, new SqrtFunction(Variable.E) };
        double[][] xFactors = new double[][] { getXFactors(new Function[] { f })[0], new double[] { 1.0 } };
        return new DataFunctionProduct.ProductFunction(functions, xFactors, 1.0);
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
            return DoubleRange.POSITIVE_INFINITY;
        }

        @Override
        public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues) {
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
                return Double.NaN;
            }
            double a = r.getMin();
            double b = r.getMax();
            return 2.0 / 3.0 * (b * Math.sqrt(b) - a * Math.sqrt(a));
        }

        @Override
        public FunctionVariableValues getXAvailableValues() {
            return new FunctionVariableValues(DoubleRange.POSITIVE_INFINITY);
        }
    }
}
