/*
 * Implements f(x)=x over the whole real line, giving closed-form answers for values, ranges and
 * integrals.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.Variable;
import org.brametro.math.DoubleRange;

public class IdentityFunction extends SingleVarFunction {
	public static final long serialVersionUID = 5350643909130537284L;

	public IdentityFunction(Variable v) {
		super(v);
	}

	public boolean isDefined(double xValue) {
		return !Double.isNaN(xValue);
	}

	public double getY(double xValue) {
		return xValue;
	}

	/**
	 * Returns a fresh array, so the caller's input array is never shared with the result.
	 */
	public double[] getYs(double[] xValues) {
    	double[] result = new double[xValues.length];
    	System.arraycopy(xValues, 0, result, 0, xValues.length);
    	return result;
	}
	
	public DoubleRange getXRange(boolean onlyPositiveValues) {
		return DoubleRange.INFINITY;
	}
	
	/**
	 * Since y equals x, the y range is the x range itself, clipped to positive values on request.
	 */
	public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues) {
		if(onlyPositiveValues) {
			return xRange.intersection(DoubleRange.POSITIVE_INFINITY);
		}
		else {
			return xRange;
		}
	}
	
	/**
	 * Uses the antiderivative x²/2; for example, [1,3] gives 0.5*(9-1)=4. The precision argument
	 * is not used.
	 */
	public double getIntegral(DoubleRange integrationRange, double precision) {
		double a = integrationRange.getMin();
		double b = integrationRange.getMax();
		return 0.5 * (b*b - a*a);
	}
	
	public FunctionVariableValues getXAvailableValues() {
		return new FunctionVariableValues(DoubleRange.INFINITY);
	}
}
