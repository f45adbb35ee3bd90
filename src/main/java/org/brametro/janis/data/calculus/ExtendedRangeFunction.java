/*
 * Wraps another function and gives its variables new ranges. Outside those ranges values are NaN.
 * Inside them, the wrapped function's NaN values become a fixed default. Range, available-value,
 * integral and defined-x queries all check the copied range map and then delegate to the wrapped
 * function. Integrals add default-valued strips wherever the new range goes past the wrapped
 * function's own range.
 */
package org.brametro.janis.data.calculus;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.math.DoubleRange;

public class ExtendedRangeFunction extends Function {
	public static final long serialVersionUID = 5350643909130537284L;
	
	/**
	 * Copied in the constructor, so later edits to the caller's map do not change this function.
	 */
	private final Map<Variable,DoubleRange> newRangesMap;
	private final Function decoratedFunction;
	private final double defaultValue;


	public ExtendedRangeFunction(Map<Variable,DoubleRange> rangesMap, Function decoratedFunction, double defaultValue) {
		super(decoratedFunction.getVariables());
				
		// Only the count is compared; each of the wrapped function's variables is expected to have
		// an entry, because the lookups below use the range directly.
		if(rangesMap.size() != decoratedFunction.getNbVariables()) {
			throw new IllegalArgumentException("newRanges.length != toExtend.nbVariables");
		}

		this.decoratedFunction = decoratedFunction;
		this.newRangesMap = new HashMap<Variable,DoubleRange>(rangesMap);
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns true if the value of every variable lies within
	 * its new range.
	 */
	public boolean isDefined(Parameters p) {
		// The parameters must hold a value for every variable; a single value outside its new
		// range makes the point undefined.
		for(int i=0;i<variables.length;i++) {
			Variable variable = variables[i];
			DoubleRange dr = newRangesMap.get(variable);
			double val = p.getValue(variable);
			if(!dr.isInRange(val)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns NaN outside the new ranges; otherwise the underlying
	 * function value, or the default value where the underlying
	 * function is not defined.
	 */
	public double getY(Parameters p) {
		// Example: new range [0,10], default 0, wrapped function NaN at 1: x=12 gives NaN, x=1
		// gives 0, and any other in-range x gives the wrapped value.
		if(!isDefined(p)) {
			return Double.NaN;
		}
		
		double bp = decoratedFunction.getY(p);		
		if(Double.isNaN(bp)) {
			return defaultValue;
		}
		else {
			return bp;
		}
	}

	public DoubleRange getVariableRange(VariableValuesFunctionQuery query) {
		Variable variable = query.getRequestedVariable();
		// A variable this function does not use is left unconstrained.
		if(!hasVariable(variable)) {
			return DoubleRange.INFINITY;
		}
		
		// if any other variable has fixed value outside range,
		// we return an empty range
		for(int i=0;i<variables.length;i++) {
			Variable v = variables[i];
			if(!query.getRequestedVariable().equals(v) && query.isFixed(v)) {
				double fixedValue = query.getFixedValue(v);
				DoubleRange dr = newRangesMap.get(v);
				if(!dr.isInRange(fixedValue)) {
					return DoubleRange.EMPTY;
				}
			}
		}
		
		// The whole new range is returned, not its overlap with the wrapped range, since the
		// default value fills any gap.
		return newRangesMap.get(variable);
	}
	
	public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query) {
		// if the queried variable is not managed by this function;
		// (getVariableAvailableValues() is called recursively for each function),
		// we return full
		if(!hasVariable(query.getRequestedVariable())) {
			return FunctionVariableValues.FULL;
		}
		
		// The result is the new range intersected with whatever the wrapped function reports as
		// available.
		DoubleRange globalRange = newRangesMap.get(query.getRequestedVariable());
		
		FunctionVariableValues boundsVariableValues = new FunctionVariableValues(globalRange);		
		FunctionVariableValues underVariableValues = decoratedFunction.getVariableAvailableValues(query);
		return boundsVariableValues.intersection(underVariableValues);
	}
	
	public double getIntegral(VariableValuesFunctionQuery query, DoubleRange integrationRange, double precision) {
		// if any other variable has fixed value outside range,
		// we return NaN
		for(int i=0;i<variables.length;i++) {
			Variable v = variables[i];
			if(!query.getRequestedVariable().equals(v) && query.isFixed(v)) {
				double fixedValue = query.getFixedValue(v);
				DoubleRange dr = newRangesMap.get(v);
				if(!dr.isInRange(fixedValue)) {
					return Double.NaN;
				}
			}
		}

		// Example: new range [0,10], wrapped range [2,5], integration [1,8], default 3: the
		// wrapped integral over [2,5] plus 3*(2-1)=3 on the left and 3*(8-5)=9 on the right.
		if(hasVariable(query.getRequestedVariable())) {
			DoubleRange extRange = newRangesMap.get(query.getRequestedVariable());

			DoubleRange underRange = decoratedFunction.getVariableRange(query);
			DoubleRange underIntRange = integrationRange.intersection(underRange.intersection(extRange));
			DoubleRange extIntRange = integrationRange.intersection(extRange);
			
			if(!underIntRange.isEmpty()) {
				double integralDecorated = decoratedFunction.getIntegral(query, underIntRange, precision);
				
				double integralExtendedLeft = 0;
				if(extIntRange.getMin() < underRange.getMin()) {
					integralExtendedLeft = defaultValue * (underRange.getMin() - extIntRange.getMin());
				}
				double integralExtendedRight = 0;
				if(extIntRange.getMax() > underRange.getMax()) {
					integralExtendedRight = defaultValue * (extIntRange.getMax() - underRange.getMax());
				}
				return integralExtendedLeft + integralDecorated + integralExtendedRight;
			}
			else {
				// With no overlap with the wrapped range, only the default strip counts:
				// integration [6,8] with default 3 gives 6. Integration entirely outside the new
				// range gives NaN.
				if(extIntRange.isEmpty()) {
					return Double.NaN;
				}
				else {
					return extIntRange.length() * defaultValue;
				}
			}
		}
		else {
			// Variables not used here are integrated by the wrapped function unchanged.
			return decoratedFunction.getIntegral(query, integrationRange, precision);
		}
	}
	
	/**
	 * Returns the result of decoratedFunction.getDefinedXs(xRange)
	 * having intersected xRange with the new range given in the
	 * object constructor.
	 */
	public double[] getDefinedXs(VariableValuesFunctionQuery query, DoubleRange xRange) {
    	Variable v = query.getRequestedVariable();    	
    	
    	DoubleRange newDr = newRangesMap.get(v);
    	// A null range means the requested variable has no entry in the map, so xRange is passed
    	// on unclipped.
    	if(newDr != null) {
    		DoubleRange newXRange = xRange.intersection(newDr);
    		return decoratedFunction.getDefinedXs(query, newXRange);
    	}
    	else {
    		return decoratedFunction.getDefinedXs(query, xRange);
    	}
	}
}
