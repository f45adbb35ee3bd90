package org.brametro.janis.data;

import org.brametro.math.DoubleRange;

/**
 * Function of one variable. The methods of <code>Function</code> on parameters and queries are
 * answered from the single variable forms.
 */
public abstract class SingleVarFunction extends Function {

    public static final long serialVersionUID = 5350643909130537284L;

    /** The variable of this function */
    protected final Variable xVariable;

    public SingleVarFunction(Variable variable) {
        // The single variable becomes variables[0], which the Parameters forms below read.
        super(new Variable[] { variable });
        this.xVariable = variable;
    }

    /** The variable of this function */
    public Variable getVariable() {
        return xVariable;
    }

    /**
     * The single-variable forms below are what an implementation supplies; the query forms
     * delegate to them.
     */
    public abstract boolean isDefined(double xValue);

    public abstract double getY(double xValue);

    /**
     * @return the values at every given x
     */
    public double[] getYs(double[] xValues) {
        double[] result = new double[xValues.length];
        for (int i = 0; i < xValues.length; i++) {
            result[i] = getY(xValues[i]);
        }
        return result;
    }

    /**
     * @return the definition range of the variable (its positive part only if asked)
     */
    public abstract DoubleRange getXRange(boolean onlyPositiveValues);

    public abstract DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues);

    public abstract double getIntegral(DoubleRange integrationRange, double precision);

    public abstract FunctionVariableValues getXAvailableValues();

    /** Particular values of x within xRange at which the function is defined; none by default */
    public double[] getDefinedXs(DoubleRange xRange) {
        return new double[0];
    }

    /** Local extrema within xRange; none by default */
    public double[] getLocalExtrema(DoubleRange xRange) {
        return new double[0];
    }

    /** Discontinuities within xRange; none by default */
    public double[] getDiscontinuities(DoubleRange xRange) {
        return new double[0];
    }

    @Override
    public boolean isDefined(Parameters parameters) {
        return isDefined(parameters.getValue(variables[0]));
    }

    @Override
    public double getY(Parameters parameters) {
        return getY(parameters.getValue(variables[0]));
    }

    @Override
    public double[] getYs(ParametersSet ps) {
        // The array is sized from getCombinationsCount, so the iterator must yield exactly that
        // many parameters.
        double[] xs = new double[ps.getCombinationsCount()];
        int i = 0;
        ParametersSet.ParametersSetIterator it = ps.iteratorParameters();
        while (it.hasNext()) {
            xs[i++] = it.next().getValue(variables[0]);
        }
        return getYs(xs);
    }

    /**
     * The query is ignored here and below: the one variable is always the free one.
     */
    @Override
    public DoubleRange getVariableRange(VariableValuesFunctionQuery query) {
        // false: the whole definition range, negative values included.
        return getXRange(false);
    }

    @Override
    public DoubleRange getAutomaticVariableRange(VariableValuesFunctionQuery query, boolean onlyPositiveValues) {
        return getXRange(onlyPositiveValues);
    }

    @Override
    public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query) {
        return getXAvailableValues();
    }

    @Override
    public double getIntegral(VariableValuesFunctionQuery query, DoubleRange integrationRange, double precision) {
        return getIntegral(integrationRange, precision);
    }

    @Override
    public DoubleRange getYRange(VariableValuesFunctionQuery query, DoubleRange xRange) {
        return getYRange(xRange, false);
    }

    @Override
    public DoubleRange getAutomaticYRange(VariableValuesFunctionQuery query, DoubleRange xRange, boolean onlyPositiveValues) {
        return getYRange(xRange, onlyPositiveValues);
    }

    @Override
    public double[] getDefinedXs(VariableValuesFunctionQuery query, DoubleRange xRange) {
        return getDefinedXs(xRange);
    }

    @Override
    public double[] getLocalExtrema(VariableValuesFunctionQuery query, DoubleRange xRange) {
        return getLocalExtrema(xRange);
    }

    @Override
    public double[] getDiscontinuities(VariableValuesFunctionQuery query, DoubleRange xRange) {
        return getDiscontinuities(xRange);
    }
}
