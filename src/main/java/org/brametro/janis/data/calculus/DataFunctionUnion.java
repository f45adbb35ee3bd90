/*
 * Builds a piecewise data function along one chosen variable: n parts split by n-1 bounds, with
 * the count checked in the constructor. getFunction wraps the parts' functions, their x factors
 * and y factors computed for the first part's unit in a UnionFunction. For a single point,
 * partIndex picks the part from the bounds, and isDefined and getY use that part alone. Range,
 * available-value and discontinuity queries merge the answers of every part the query can reach,
 * and clip each part to its interval when the union variable is the one requested.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;

/**
 * Data function made of parts on consecutive intervals of one variable: part 0 below bounds[0],
 * part i from bounds[i-1] (included) to bounds[i], the last part from the last bound on. The
 * unit is that of the first part.
 */
public class DataFunctionUnion extends DataFunctionComputed {

    public static final long serialVersionUID = 5350643909130537284L;

    private final double[] bounds;
    private final Variable variable;

    public DataFunctionUnion(String name, DataFunction[] parts, double[] bounds, Variable variable) {
        super(name, parts);
        // For example, 3 parts need 2 bounds, and a single part needs none. partIndex also relies
        // on the bounds being in ascending order, which is not checked here.
        if (bounds.length != parts.length - 1) {
            throw new IllegalArgumentException("bounds.length=" + bounds.length + " parts.length=" + parts.length);
        }
        // The array is kept as passed and getBounds returns it directly, so changing it outside
        // changes how points are assigned to parts.
        this.bounds = bounds;
        this.variable = variable;
    }

    public double[] getBounds() {
        return bounds;
    }

    public Variable getVariable() {
        return variable;
    }

    @Override
    public Unit getYUnit() {
        return operands[0].getYUnit();
    }

    @Override
    public Function getFunction() {
        Function[] functions = getOperandsFunctions();
        return new UnionFunction(functions, getXFactors(functions), getYFactors(getYUnit()), bounds, variable);
    }

    /**
     * Piecewise function: each part on its interval of the variable.
     */
    private static class UnionFunction extends OperandsFunction {

        public static final long serialVersionUID = 5350643909130537284L;

        private final double[] bounds;
        private final Variable variable;

        UnionFunction(Function[] parts, double[][] xFactors, double[] yFactors, double[] bounds, Variable variable) {
            super(parts, xFactors, yFactors);
            this.bounds = bounds;
            this.variable = variable;
        }

        /**
         * @return the index of the part holding x
         */
        private int partIndex(double x) {
            // Linear scan, where a bound belongs to the part above it. For example, with bounds
            // {1, 10}: x = 0.5 gives 0, x = 1 gives 1, x = 10 gives 2 and x = 50 gives 2. A NaN
            // fails every comparison and gives 0.
            int i = 0;
            while (i < bounds.length && x >= bounds[i]) {
                i++;
            }
            return i;
        }

        /**
         * @return the interval of part i
         */
        private DoubleRange partInterval(int i) {
            // The first and last parts are open-ended. For example, with bounds {1, 10}, part 0 is
            // (-inf, 1), part 1 is [1, 10] and part 2 is [10, +inf).
            double min = (i == 0) ? Double.NEGATIVE_INFINITY : bounds[i - 1];
            double max = (i == bounds.length) ? Double.POSITIVE_INFINITY : bounds[i];
            return new DoubleRange(min, max);
        }

        /**
         * @return the index of the only part the query reaches (the union variable being fixed),
         *         -1 if it may reach all of them
         */
        private int fixedPart(VariableValuesFunctionQuery query) {
            // When the union variable is fixed and a different variable is requested, only the
            // part containing the fixed value can contribute. For example, E fixed at 5 with
            // bounds {1, 10} gives part 1.
            if (!query.getRequestedVariable().equals(variable) && query.isFixed(variable)) {
                return partIndex(query.getFixedValue(variable));
            }
            return -1;
        }

        @Override
        protected double combine(double[] ys) {
            // Values come from a single part through getY and isDefined, so nothing is mixed
            // across parts; this throws if anything calls combine.
            throw new IllegalStateException("A union takes the value of one part");
        }

        @Override
        public boolean isDefined(Parameters p) {
            // The part is chosen from the point's value of the union variable, and the question is
            // passed to that part with its own parameters.
            int i = partIndex(p.getValue(variable));
            return operands[i].isDefined(operandParameters(i, p));
        }

        @Override
        public double getY(Parameters p) {
            return operandY(partIndex(p.getValue(variable)), p);
        }

        @Override
        public DoubleRange getVariableRange(VariableValuesFunctionQuery query) {
            int fixedPart = fixedPart(query);
            DoubleRange.Builder builder = new DoubleRange.Builder();
            for (int i = 0; i < operands.length; i++) {
                if (fixedPart >= 0 && i != fixedPart) {
                    continue;
                }
                // A null query from operandQuery means this part is skipped.
                VariableValuesFunctionQuery q = operandQuery(i, query);
                if (q == null) {
                    continue;
                }
                // The part's range is scaled back by the requested variable's factor. It is
                // clipped to the part's interval only when the union variable is the one
                // requested, because other variables are not split by the bounds.
                DoubleRange r = divide(operands[i].getVariableRange(q), requestedFactor(i, query));
                if (query.getRequestedVariable().equals(variable)) {
                    r = r.intersection(partInterval(i));
                }
                builder.addInRange(r);
            }
            // If every part is skipped, the result is that of a builder that was given no range.
            return builder.getResult();
        }

        @Override
        public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query) {
            int fixedPart = fixedPart(query);
            // Starts from EMPTY so that parts skipped by the query add nothing to the union.
            FunctionVariableValues result = FunctionVariableValues.EMPTY;
            for (int i = 0; i < operands.length; i++) {
                if (fixedPart >= 0 && i != fixedPart) {
                    continue;
                }
                VariableValuesFunctionQuery q = operandQuery(i, query);
                if (q == null) {
                    continue;
                }
                FunctionVariableValues fvv = operands[i].getVariableAvailableValues(q);
                double factor = requestedFactor(i, query);
                // Rescaling is skipped when the factor is 1, since it would not change the values.
                if (factor != 1.0) {
                    fvv = fvv.scalarProduct(1.0 / factor);
                }
                if (query.getRequestedVariable().equals(variable)) {
                    fvv = fvv.intersection(new FunctionVariableValues(partInterval(i)));
                }
                result = result.union(fvv);
            }
            return result;
        }

        /**
         * The bounds between the parts are discontinuities too.
         */
        @Override
        public double[] getDiscontinuities(VariableValuesFunctionQuery query, DoubleRange xRange) {
            double[] xs = super.getDiscontinuities(query, xRange);
            // The bounds are discontinuities only along the union variable, so any other requested
            // variable keeps the parts' own list.
            if (!query.getRequestedVariable().equals(variable)) {
                return xs;
            }
            // The TreeSet sorts the values and drops a bound that matches a part's own
            // discontinuity. For example, xs {5}, bounds {1, 5, 10} and range [0, 8] give {1, 5}.
            java.util.SortedSet<Double> all = new java.util.TreeSet<Double>();
            for (double x : xs) {
                all.add(x);
            }
            for (double b : bounds) {
                if (xRange.isInRange(b)) {
                    all.add(b);
                }
            }
            double[] result = new double[all.size()];
            int k = 0;
            for (Double d : all) {
                result[k++] = d;
            }
            return result;
        }
    }
}
