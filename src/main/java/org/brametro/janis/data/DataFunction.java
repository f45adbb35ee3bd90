/*
 * Abstract leaf data that exposes a Function for 2D production: subclasses supply the Function,
 * the x dimensions and the y unit, and the shared methods turn rendering parameters into function
 * queries. Every range and value method first builds a VariableValuesFunctionQuery from the
 * function's variables. That query marks the requested variable and stores each fixed variable's
 * value as a double in that variable's x unit. The function answers in plain doubles, which are
 * wrapped back into values or ranges carrying units: x results in the requested variable's x unit,
 * y results in getYUnit.
 */
package org.brametro.janis.data;

import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.view.Producer2D;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * DataFunction describes a Function by handling the Function, the names of the
 * variables depending;, the units, the available values... A DataLeaf with
 * fixed variables.
 */
abstract public class DataFunction
	extends
		DataLeaf
	implements
		Producer2D
{

	/**
     * long                      serialVersionUID
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public DataFunction(DataLeafId id)
	{
		super(id);
	}

	/**
	 * Returns the description of the mathematical function described by this 
	 * object.
	 * @return the Function build with the current state of this object (i.e. 
	 * with the possible changes applied to variables, coefficients, etc.)
	 * @throws MissingOperandException if the function describes the data and can't be accessed or built temporarily.
	 */
	abstract public Function getFunction() throws MissingOperandException;

	abstract public VariableDimension[] getXDimensions();

	/**
	 * Builds a new array holding one Variable per x dimension, in the same order as
	 * getXDimensions.
	 */
	public Variable[] getXVariables()
	{
		VariableDimension[] xDims = getXDimensions();

		Variable[] result = new Variable[xDims.length];
		for (int i = 0; i < result.length; i++)
			result[i] = xDims[i].getVariable();

		return result;
	}

	/**
	 * Finds the unit of the dimension matching xVariable among the x dimensions; the lookup itself
	 * is done by VariableDimension.
	 */
	protected Unit getXUnit(Variable xVariable)
	{
		return VariableDimension.getUnitForVariable(getXDimensions(), xVariable);
	}

	abstract public Unit getYUnit();

	/**
	 * The variables come from the function rather than from the x dimensions, so the query covers
	 * exactly the function's variables in the function's order. The requested variable is left
	 * free to vary, while each other variable fixed in the parameters gets its value converted to
	 * a double in its own x unit.
	 */
	protected VariableValuesFunctionQuery buildVariableValuesFunctionQuery
					(
						RenderingDataParameters dataParams,
						Variable requestedVariable
					)
	{
		Variable[] variables = getFunction().getVariables();

		VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(variables);

		for (int i = 0; i < variables.length; i++)
		{
			Variable v = variables[i];

			if (v.equals(requestedVariable))
				query.setRequestedVariable(requestedVariable);
			else
			{
				// A variable that is neither requested nor fixed gets no entry in the query.
				if (dataParams.isVariableFixed(v))
					query.setFixedValue(v, dataParams.getVariableFixedValue(v).getValue().doubleValue(getXUnit(v)));
			}
		}

		return query;
	}

	/**
	 * Asks the function which values the requested variable may take, given the fixed ones, and
	 * wraps the resulting double ranges and values in the requested variable's x unit.
	 */
	public DataVariableValues getVariableAvailableValues
					(
						RenderingDataParameters dataParams,
						Variable requestedVariable
					)
	{
		VariableValuesFunctionQuery query = buildVariableValuesFunctionQuery(dataParams, requestedVariable);

		FunctionVariableValues fvv = getFunction().getVariableAvailableValues(query);
		return new DataVariableValues(fvv, getXUnit(requestedVariable));
	}

	/**
	 * Returns null when there is no range and no value. Otherwise DataVariableValues picks one:
	 * the middle listed value if there are any values, else a point of the first range, such as
	 * its midpoint when that range is bounded.
	 */
	public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable requestedVariable)
	{
		DataVariableValues dvv = getVariableAvailableValues(dataParams, requestedVariable);

		if (dvv.isEmpty())
			return null;

		return dvv.chooseAValue();
	}

	/**
	 * Range of the viewer's x variable given the other fixed variables, returned in that
	 * variable's x unit.
	 */
	public ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams)
	{
		VariableValuesFunctionQuery vvfq = buildVariableValuesFunctionQuery(dataParams, viewerParams.getXVariable());

		DoubleRange dr = getFunction().getVariableRange(vvfq);

		return ValueRange.fromDoubleRange(dr, getXUnit(viewerParams.getXVariable()));
	}

	/**
	 * Same as getXRange, but the function picks an automatic range, limited to positive x values
	 * when the plotter parameters ask for it.
	 */
	public ValueRange getAutomaticXRange(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams)
	{
		VariableValuesFunctionQuery vvfq = buildVariableValuesFunctionQuery(dataParams, plotterParams.getXVariable());

		DoubleRange dr = getFunction().getAutomaticVariableRange(vvfq, plotterParams.displayOnlyPositiveXValues());

		return ValueRange.fromDoubleRange(dr, getXUnit(plotterParams.getXVariable()));
	}

	/**
	 * The x range is turned into doubles in the x variable's unit before it reaches the function,
	 * so it matches the units used in the query; the y range that comes back is expressed in
	 * getYUnit.
	 */
	public ValueRange getYRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams, ValueRange xRange)
	{
		Variable xVariable = viewerParams.getXVariable();
		Unit xUnit = getXUnit(xVariable);

		VariableValuesFunctionQuery vvfq = buildVariableValuesFunctionQuery(dataParams, xVariable);

		DoubleRange dr = getFunction().getYRange(vvfq, xRange.doubleRange(xUnit));

		return ValueRange.fromDoubleRange(dr, getYUnit());
	}

	/**
	 * Automatic version of getYRange, passing on the plotter's positive-only y flag.
	 */
	public ValueRange getAutomaticYRange(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams, ValueRange xRange)
	{
		Variable xVariable = plotterParams.getXVariable();
		Unit xUnit = getXUnit(xVariable);

		VariableValuesFunctionQuery vvfq = buildVariableValuesFunctionQuery(dataParams, xVariable);

		DoubleRange dr = getFunction().getAutomaticYRange(vvfq, xRange.doubleRange(xUnit), plotterParams.displayOnlyPositiveYValues());

		return ValueRange.fromDoubleRange(dr, getYUnit());
	}

}
