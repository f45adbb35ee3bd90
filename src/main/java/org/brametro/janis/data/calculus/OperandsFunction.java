package org.brametro.janis.data.calculus;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.math.DoubleRange;

/**
 * Function computed from the values of operand functions. Its variables are the union of the
 * operands' ones; each operand is evaluated on its own variables, its x values being multiplied
 * by a factor per variable (unit of the result to unit of the operand) and its y value by a
 * factor (unit of the operand to unit of the result). The result is defined where every operand
 * is.
 */
abstract class OperandsFunction extends Function {

    public static final long serialVersionUID = 5350643909130537284L;

    protected final Function[] operands;
    /** xFactors[i][j]: factor applied to the value of variable j of operand i */
    private final double[][] xFactors;
    private final double[] yFactors;

    /**
     * @param xFactors per operand, per variable of the operand (null: all 1)
     * @param yFactors per operand (null: all 1)
     */
    protected OperandsFunction(Function[] operands, double[][] xFactors, double[] yFactors) {
        // The factors are copied into full arrays, with missing ones set to 1. A non-null xFactors
        // needs one row per operand, each at least as long as that operand's variables. A non-null
        // yFactors needs one entry per operand.
        super(mergeVariables(operands));
        this.operands = operands;
        this.xFactors = new double[operands.length][];
        this.yFactors = new double[operands.length];
        for (int i = 0; i < operands.length; i++) {
            int n = operands[i].getNbVariables();
            this.xFactors[i] = new double[n];
            for (int j = 0; j < n; j++) {
                // A null row leaves every variable of that operand unscaled.
                this.xFactors[i][j] = (xFactors == null || xFactors[i] == null) ? 1.0 : xFactors[i][j];
            }
            this.yFactors[i] = (yFactors == null) ? 1.0 : yFactors[i];
        }
    }

    /**
     * @return the variables of the functions, each once, in order of first appearance
     */
    static Variable[] mergeVariables(Function[] functions) {
        // Duplicates are found with equals. Example: operands on (E, A) and (A, T) give (E, A, T).
        List<Variable> result = new ArrayList<Variable>();
        for (Function f : functions) {
            for (Variable v : f.getVariables()) {
                if (!result.contains(v)) {
                    result.add(v);
                }
            }
        }
        return result.toArray(new Variable[result.size()]);
    }

    /**
     * Combines the values of the operands (in result units) at one point.
     */
    protected abstract double combine(double[] ys);

    /**
     * Returns -1 when operand i does not depend on v.
     */
    private int indexOf(int iOperand, Variable v) {
        Variable[] vars = operands[iOperand].getVariables();
        for (int j = 0; j < vars.length; j++) {
            if (vars[j].equals(v)) {
                return j;
            }
        }
        return -1;
    }

    /**
     * @return the parameters of operand i at the point p of this function
     */
    protected Parameters operandParameters(int i, Parameters p) {
        Variable[] vars = operands[i].getVariables();
        Parameters result = new Parameters(vars);
        for (int j = 0; j < vars.length; j++) {
            // Converts the value to the operand's unit. Example: with factor 1e6, the value 2
            // becomes 2e6.
            result.setValue(vars[j], p.getValue(vars[j]) * xFactors[i][j]);
        }
        return result;
    }

    /**
     * @return the query on operand i, null if the requested variable is not one of its variables
     */
    protected VariableValuesFunctionQuery operandQuery(int i, VariableValuesFunctionQuery query) {
        // An operand that does not depend on the requested variable places no limit on it.
        Variable requested = query.getRequestedVariable();
        if (indexOf(i, requested) < 0) {
            return null;
        }
        Variable[] vars = operands[i].getVariables();
        VariableValuesFunctionQuery result = new VariableValuesFunctionQuery(vars);
        for (int j = 0; j < vars.length; j++) {
            if (vars[j].equals(requested)) {
                result.setRequestedVariable(vars[j]);
            } else if (query.isFixed(vars[j])) {
                result.setFixedValue(vars[j], query.getFixedValue(vars[j]) * xFactors[i][j]);
            }
        }
        return result;
    }

    /**
     * @return the factor applied to the requested variable of the query for operand i
     */
    protected double requestedFactor(int i, VariableValuesFunctionQuery query) {
        // Valid only after operandQuery returned non-null for i. Otherwise indexOf gives -1 and
        // the array access throws.
        return xFactors[i][indexOf(i, query.getRequestedVariable())];
    }

    protected static DoubleRange divide(DoubleRange range, double factor) {
        // A factor of 1 or an empty range returns the same instance.
        if (factor == 1.0 || range.isEmpty()) {
            return range;
        }
        double a = range.getMin() / factor;
        double b = range.getMax() / factor;
        // A negative factor reverses the ends, hence min and max. Example: [2, 4] with factor -2
        // gives [-2, -1].
        return new DoubleRange(Math.min(a, b), Math.max(a, b));
    }

    protected static double[] divide(double[] xs, double factor) {
        // Returns the array itself, not a copy, when the factor is 1.
        if (factor == 1.0) {
            return xs;
        }
        double[] result = new double[xs.length];
        for (int i = 0; i < xs.length; i++) {
            result[i] = xs[i] / factor;
        }
        return result;
    }

    /**
     * @return the y value of operand i at p, in result unit
     */
    protected double operandY(int i, Parameters p) {
        // The y factor is applied after the operand has been evaluated in its own units.
        return operands[i].getY(operandParameters(i, p)) * yFactors[i];
    }

    @Override
    public boolean isDefined(Parameters parameters) {
        // Stops at the first undefined operand. With no operands the function is defined
        // everywhere.
        for (int i = 0; i < operands.length; i++) {
            if (!operands[i].isDefined(operandParameters(i, parameters))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public double getY(Parameters parameters) {
        // ys[i] belongs to operands[i]; combine relies on that order.
        double[] ys = new double[operands.length];
        for (int i = 0; i < operands.length; i++) {
            ys[i] = operandY(i, parameters);
        }
        return combine(ys);
    }

    /**
     * Intersection of the ranges of the operands depending on the requested variable.
     */
    @Override
    public DoubleRange getVariableRange(VariableValuesFunctionQuery query) {
        // Starts unbounded, so the result stays infinite when no operand depends on the requested
        // variable.
        DoubleRange result = DoubleRange.INFINITY;
        for (int i = 0; i < operands.length; i++) {
            VariableValuesFunctionQuery q = operandQuery(i, query);
            if (q != null) {
                // Operand ranges are in operand units, and dividing by the factor brings them
                // back. Example: [1e6, 2e6] with factor 1e6 gives [1, 2].
                result = result.intersection(divide(operands[i].getVariableRange(q), requestedFactor(i, query)));
            }
        }
        return result;
    }

    @Override
    public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query) {
        // Starts FULL for the same reason the range starts unbounded.
        FunctionVariableValues result = FunctionVariableValues.FULL;
        for (int i = 0; i < operands.length; i++) {
            VariableValuesFunctionQuery q = operandQuery(i, query);
            if (q != null) {
                FunctionVariableValues fvv = operands[i].getVariableAvailableValues(q);
                double factor = requestedFactor(i, query);
                if (factor != 1.0) {
                    // Scaling by 1/factor brings the operand's values back to result units.
                    fvv = fvv.scalarProduct(1.0 / factor);
                }
                result = result.intersection(fvv);
            }
        }
        return result;
    }

    /** Kind of particular points asked to the operands */
    private enum Points { DEFINED, EXTREMA, DISCONTINUITIES }

    private double[] mergePoints(VariableValuesFunctionQuery query, DoubleRange xRange, Points kind) {
        // The sorted set orders the points and drops exact duplicates shared by several operands.
        SortedSet<Double> points = new TreeSet<Double>();
        for (int i = 0; i < operands.length; i++) {
            VariableValuesFunctionQuery q = operandQuery(i, query);
            if (q == null) {
                continue;
            }
            double factor = requestedFactor(i, query);
            // Dividing by 1/factor multiplies the range into operand units. Example: [1, 2] with
            // factor 1e6 gives [1e6, 2e6].
            DoubleRange opRange = divide(xRange, 1.0 / factor);
            double[] xs;
            switch (kind) {
            case DEFINED:
                xs = operands[i].getDefinedXs(q, opRange);
                break;
            case EXTREMA:
                xs = operands[i].getLocalExtrema(q, opRange);
                break;
            default:
                xs = operands[i].getDiscontinuities(q, opRange);
                break;
            }
            for (double x : divide(xs, factor)) {
                // Points converted back are kept only when they fall within xRange.
                if (xRange.isInRange(x)) {
                    points.add(x);
                }
            }
        }
        double[] result = new double[points.size()];
        int k = 0;
        for (Double d : points) {
            result[k++] = d;
        }
        return result;
    }

    /** The particular points of every operand */
    @Override
    public double[] getDefinedXs(VariableValuesFunctionQuery query, DoubleRange xRange) {
        return mergePoints(query, xRange, Points.DEFINED);
    }

    /** The extrema of the operands (where the result often bends) */
    @Override
    public double[] getLocalExtrema(VariableValuesFunctionQuery query, DoubleRange xRange) {
        return mergePoints(query, xRange, Points.EXTREMA);
    }

    @Override
    public double[] getDiscontinuities(VariableValuesFunctionQuery query, DoubleRange xRange) {
        return mergePoints(query, xRange, Points.DISCONTINUITIES);
    }
}
