/*
 * Presents a several-variable function as a function of the query's requested variable alone. The
 * constructor fixes each other variable of the wrapped function at the query's fixed value in a
 * template of parameters. Point calls add x to that template, and the array call sends every x in
 * one parameter set. Range, integral and special-point calls hand the query itself back to the
 * wrapped function, which answers for the requested variable.
 */
package org.brametro.janis.data;

import org.brametro.janis.data.calculus.Integral;
import org.brametro.math.DoubleRange;

/**
 * A function of several variables seen as a function of the requested variable of a query, the
 * other variables taking their fixed values.
 */
public class SingleVarFunctionAdapter extends SingleVarFunction {

    public static final long serialVersionUID = 5350643909130537284L;

    private final Function function;
    private final VariableValuesFunctionQuery query;
    /**
     * Holds the values of every variable but the requested one; the requested one is set only per
     * call, in parametersAt.
     */
    private final Parameters parameters;

    public SingleVarFunctionAdapter(Function function, VariableValuesFunctionQuery query) {
        super(query.getRequestedVariable());
        this.function = function;
        this.query = query;
        Variable[] vars = function.getVariables();
        this.parameters = new Parameters(vars);
        for (Variable v : vars) {
            if (!v.equals(query.getRequestedVariable())) {
                parameters.setValue(v, query.getFixedValue(v));
            }
        }
    }

    private Parameters parametersAt(double x) {
        // Each call builds a new Parameters from the template, so x is set on it rather than on
        // the shared field.
        Parameters p = new Parameters(parameters);
        p.setValue(getVariable(), x);
        return p;
    }

    @Override
    public boolean isDefined(double xValue) {
        return function.isDefined(parametersAt(xValue));
    }

    @Override
    public double getY(double xValue) {
        return function.getY(parametersAt(xValue));
    }

    @Override
    public double[] getYs(double[] xValues) {
        // The requested variable takes all of xValues and each other variable its single fixed
        // value, so the set has one combination per x and a single call to the wrapped function
        // covers them all, e.g. three x values give three combinations.
        ParametersSet ps = new ParametersSet(function.getVariables());
        for (Variable v : function.getVariables()) {
            if (v.equals(getVariable())) {
                ps.setMultipleValues(v, xValues);
            } else {
                ps.setSingleValue(v, parameters.getValue(v));
            }
        }
        return function.getYs(ps);
    }

    @Override
    public DoubleRange getXRange(boolean onlyPositiveValues) {
        return function.getAutomaticVariableRange(query, onlyPositiveValues);
    }

    @Override
    public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues) {
        return function.getAutomaticYRange(query, xRange, onlyPositiveValues);
    }

    @Override
    public double getIntegral(DoubleRange integrationRange, double precision) {
        // Integrates the wrapped function along the requested variable of the query, using the
        // default method.
        return Integral.nonMonotonousFunction(function, query, integrationRange, Integral.DEFAULT_METHOD, precision);
    }

    @Override
    public FunctionVariableValues getXAvailableValues() {
        return function.getVariableAvailableValues(query);
    }

    @Override
    public double[] getDefinedXs(DoubleRange xRange) {
        return function.getDefinedXs(query, xRange);
    }

    @Override
    public double[] getLocalExtrema(DoubleRange xRange) {
        return function.getLocalExtrema(query, xRange);
    }

    @Override
    public double[] getDiscontinuities(DoubleRange xRange) {
        return function.getDiscontinuities(query, xRange);
    }
}
