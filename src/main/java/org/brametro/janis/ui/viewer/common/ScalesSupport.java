package org.brametro.janis.ui.viewer.common;

import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/**
 * Range helpers shared by the plotter and the map viewer: margins around the data, and ranges a
 * logarithmic scale can show.
 */
public final class ScalesSupport
{
	/** Part of the range added on each side by enlargeRange, on a linear scale. */
	public static final double ENLARGE_RATIO = 0.05;

	/** Decades shown below the maximum when a logarithmic range has to lose its non-positive part. */
	public static final double LOG_DECADES_KEPT = 3;

	private ScalesSupport()
	{
	}

	/**
	 * Returns a range a little wider than the given one, so data on its bounds stays visible: 5%
	 * of the length on each side on a linear scale, 5% of the number of decades on a logarithmic
	 * one. A single point becomes a small range around it. Null and empty ranges are returned as
	 * they are.
	 */
	public static ValueRange enlargeRange(ValueRange range, boolean logScale)
	{
		if (range == null || range.isEmpty())
		{
			return range;
		}
		// Both bounds are read in the unit of the maximum, and the result keeps that unit.
		Unit unit = range.getMax().getUnit();
		double min = range.getMin().doubleValue(unit);
		double max = range.getMax().doubleValue(unit);
		// The ratio needs a positive minimum. Any other log range falls through to the linear
		// margin.
		if (logScale && min > 0)
		{
			double ratio = max / min;
			// Range [1, 1000] gives factor 1000^0.05 ≈ 1.41 and [0.71, 1413]. A single point uses
			// 1.1.
			double factor = (ratio > 1) ? Math.pow(ratio, ENLARGE_RATIO) : 1.1;
			return new ValueRange(new DoubleValue(min / factor, unit), new DoubleValue(max * factor, unit));
		}
		double delta = (max - min) * ENLARGE_RATIO;
		if (delta <= 0)
		{
			// For a single point: 20 gives [19, 21], and 0 gives [-1, 1].
			delta = (max != 0) ? Math.abs(max) * ENLARGE_RATIO : 1;
		}
		return new ValueRange(new DoubleValue(min - delta, unit), new DoubleValue(max + delta, unit));
	}

	/**
	 * Returns a range a scale of the given kind can show. A linear scale shows any range. On a
	 * logarithmic scale the bounds must be positive: a range with a non-positive minimum and a
	 * positive maximum keeps its maximum and the three decades below it; a range entirely negative
	 * is replaced by its absolute values (bounds swapped); [0,0] gives [1,10]. Null and empty ranges
	 * are returned as they are.
	 */
	public static ValueRange safeRange(ValueRange range, boolean logScale)
	{
		if (!logScale || range == null || range.isEmpty())
		{
			return range;
		}
		Value minValue = range.getMin();
		Value maxValue = range.getMax();
		// A positive minimum means a positive maximum too, so the range is returned unchanged.
		if (minValue.getSign() > 0)
		{
			return range;
		}
		Unit unit = maxValue.getUnit();
		double min = minValue.doubleValue(unit);
		double max = maxValue.doubleValue(unit);
		double kept = Math.pow(10, LOG_DECADES_KEPT);
		if (max > 0)
		{
			// [-5, 200] gives [0.2, 200]. The original max object is kept.
			return new ValueRange(new DoubleValue(max / kept, unit), maxValue);
		}
		if (min < 0)
		{
			double newMax = -min;
			// [-100, -2] gives [2, 100], and [-100, 0] gives [0.1, 100].
			double newMin = (max < 0) ? -max : newMax / kept;
			return new ValueRange(new DoubleValue(newMin, unit), new DoubleValue(newMax, unit));
		}
		// Only [0, 0] reaches here.
		return new ValueRange(new DoubleValue(1, unit), new DoubleValue(10, unit));
	}
}
