package org.brametro.janis.ui.viewer.plotter;

import org.brametro.janis.ui.UserInputException;
import org.brametro.janis.ui.ValueRangeUI;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * UI static methods for plotter.
 * 
 * 
 */
public class PlotterUI
{

	/**
	 * Only static methods, so no instances.
	 */
	private PlotterUI()
	{
	}

	/**
	 * @param ps
	 * @param minValueStr
	 * @param maxValueStr
	 * @return the ValueRange/scale to set after that the range has changed in UI
	 * @throws UserInputException
	 */
	public static ValueRange xRangeChanged(PlotterState ps, String minValueStr, String maxValueStr)
			throws UserInputException
	{
		PlottingPlotterParameters params = ps.getPlotterParameters();
		boolean allowNegatives = true;
		// A log scale forbids negative bounds. With no scale type set, negatives are allowed.
		if (params.getXScaleType() != null)
		{
			allowNegatives = !ScaleType.LOG_SCALE.equals(params.getXScaleType());
		}
		Unit expectedUnit = null;
		// The new bounds must use the unit of the current range's min. With no range, or an empty
		// one, any unit is accepted.
		if (params.getXRange() != null && !params.getXRange().isEmpty())
		{
			expectedUnit = params.getXRange().getMin().getUnit();
		}
		return ValueRangeUI.buildValueRange("xmin", minValueStr, "xmax", maxValueStr, allowNegatives, expectedUnit);
	}

	/**
	 * @param ps
	 * @param minValueStr
	 * @param maxValueStr
	 * @return the ValueRange/scale to set after that the range has changed in UI
	 * @throws UserInputException
	 */
	public static ValueRange yRangeChanged(PlotterState ps, String minValueStr, String maxValueStr)
			throws UserInputException
	{
		PlottingPlotterParameters params = ps.getPlotterParameters();
		boolean allowNegatives = true;
		// Same rule as the x axis: negative bounds are refused only for a log scale.
		if (params.getYScaleType() != null)
		{
			allowNegatives = !ScaleType.LOG_SCALE.equals(params.getYScaleType());
		}
		Unit expectedUnit = null;
		// As for x, the unit is taken from the current y range's min when that range is set and
		// not empty.
		if (params.getYRange() != null && !params.getYRange().isEmpty())
		{
			expectedUnit = params.getYRange().getMin().getUnit();
		}
		return ValueRangeUI.buildValueRange("ymin", minValueStr, "ymax", maxValueStr, allowNegatives, expectedUnit);
	}

}
