/*
 * Builds ruler graduations from a scale, choosing a linear, integer-step linear or logarithmic
 * builder by scale type. Each builder reads both bounds as doubles in the unit of the range
 * maximum. It returns an empty Graduation for NaN or infinite bounds and a one-value Graduation
 * when the bounds are equal. Otherwise it generates tick sets with ever smaller spacing. It keeps
 * each set that is non-empty and holds at most nbValuesMax values, and stops once a set holds too
 * many. Kept levels therefore run from coarse to fine, and a value can repeat across levels.
 */
package org.brametro.janis.view.plot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.math.DoubleRange;
import org.brametro.math.JMath;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.StringToolbox;

public class GraduationFactory
{
	private final static Logger logger = Logger.getLogger(GraduationFactory.class);

	/**
	 * Only static builders are offered, so no instance is ever created.
	 */
	private GraduationFactory()
	{
	}

	public static Graduation buildGraduation(Scale scale, int nbValuesMax)
	{
		// A limit below one yields an empty Graduation before the scale is read.
		if (nbValuesMax < 1)
			return new Graduation();
		final ScaleType scaleType = scale.getType();
		if (scaleType.equals(ScaleType.LIN_SCALE))
			return buildLinGraduation(scale.getRange(), nbValuesMax);
		else if (scaleType.equals(ScaleType.LOG_SCALE))
			return buildLogGraduation(scale.getRange(), nbValuesMax);
		else if (scaleType.equals(ScaleType.LIN_INT_SCALE))
			return buildLinIntGraduation(scale.getRange(), nbValuesMax);
		else
			throw new IllegalArgumentException("Unexpected scaleType : "
				+ scaleType);
	}

	private static Graduation buildLinGraduation(ValueRange range,
		int nbValuesMax)
	{
		if (logger.isDebugEnabled())
			logger.debug("buildLinGraduation(range" + range.toString()
				+ ", nbValuesMax=" + nbValuesMax + ")");
		// Both bounds are converted to the maximum's unit, so every tick created below carries
		// that single unit.
		Unit unit = range.getMax().getUnit();
		final double min = range.getMin().doubleValue(unit);
		final double max = range.getMax().doubleValue(unit);
		if (Double.isNaN(min) || Double.isNaN(max))
			return new Graduation();
		if (Double.isInfinite(min) || Double.isInfinite(max))
			return new Graduation();
		if (min == max)
			return new Graduation(new DoubleValue(min, unit));
		double order = Math.max(Math.abs(min), Math.abs(max));
		double rangeLength = max - min;
		// Rejects ranges that are tiny compared with their magnitude. For example, 1000000 to
		// 1000000.5 gives log10 values of 6 and about -0.3, a difference of 6.3, which is above 6,
		// so the result is empty.
		if (JMath.log10(order) - JMath.log10(rangeLength) > 6)
		{
			logger.warn("Range too small : " + range);
			return new Graduation();
		}
		
		final double maxAbsVal = Math.max(Math.abs(min), Math.abs(max));
		// Coarsest spacing starts at the power of ten of the largest magnitude, for example 350
		// gives exponent 2 and a first interleave of 100.
		int exponent = (int) Math.floor(JMath.log10(maxAbsVal));
		
		
		// Each exponent is tried with spacings of 10^e divided by 1, 2, 4 and 5, giving 100, 50,
		// 25, 20 and then 10, 5, 2.5, 2 as the exponent drops.
		final int[] dividers = new int[] { 1, 2, 4, 5 };
		int iDivider = 0;
		List<SortedSet<Value>> detailLevels = new ArrayList<SortedSet<Value>>();
		List<Integer> steps = new ArrayList<Integer>();

		// building values
		int iIteration = 0;
		boolean terminated = false;
		while (!terminated)
		{
			final double interleave = JMath.pow10(exponent) / dividers[iDivider];
			// Smallest multiple of interleave not below min. For min=-35 and interleave 20,
			// ceil(-1.75) is -1, giving -20.
			final double firstTic = Math.ceil(min / interleave) * interleave;
			SortedSet<Value> levelSet = new TreeSet<Value>();
			int i = 0;
			// Each tick is computed from i instead of by repeated addition, so rounding error does
			// not build up. The loop ends at the first tick past max.
			while (true)
			{
				final double d = firstTic + i * interleave;
				if (min <= d && d <= max)
				{
					levelSet.add(new DoubleValue(d, unit));
				}
				else if (d > max)
					break;
				i++;
			}
			if (logger.isDebugEnabled())
				logger.debug("  iteration #" + iIteration + " interleave="
					+ interleave + " -> " + levelSet.size() + " values");

			// A level is dropped when no multiple of the spacing falls in the range (min 12, max
			// 18, interleave 10 gives none) or when it has too many values.
			if (!levelSet.isEmpty() && levelSet.size() <= nbValuesMax)
			{
				detailLevels.add(levelSet);
				// The step stored is the divider (1, 2, 4 or 5), not the spacing itself.
				steps.add(Integer.valueOf(dividers[iDivider]));
				if (logger.isDebugEnabled())
					logger.debug("    " + StringToolbox.join(" ", levelSet));
			}

			iDivider++;
			if (iDivider >= dividers.length)
			{
				iDivider = 0;
				exponent--;
			}
			// End conditions
			// : number of values max
			terminated = levelSet.size() > nbValuesMax;
			iIteration++;
		}
		return new Graduation(detailLevels, steps);
	}

	private static Graduation buildLinIntGraduation(ValueRange range,
		int nbValuesMax)
	{
		if (logger.isDebugEnabled())
			logger.debug("buildLinIntGraduation(range" + range.toString()
				+ ", nbValuesMax=" + nbValuesMax + ")");
		Unit unit = range.getMax().getUnit();
		final double min = range.getMin().doubleValue(unit);
		final double max = range.getMax().doubleValue(unit);
		if (Double.isNaN(min) || Double.isNaN(max))
			return new Graduation();
		if (Double.isInfinite(min) || Double.isInfinite(max))
			return new Graduation();
		if (min == max)
			return new Graduation(new DoubleValue(min, unit));

		double order = Math.max(Math.abs(min), Math.abs(max));
		double rangeLength = max - min;
		if (JMath.log10(order) - JMath.log10(rangeLength) > 6)
		{
			logger.warn("Range too small : " + range);
			return new Graduation();
		}
		
		// low truncates min toward zero and high rounds max away from zero. For min=-0.5 and
		// max=-0.2 this gives low=0 and high=-1, which the next test turns into an empty result.
		final int low = min >= 0 ? (int) Math.floor(min) : (int) Math
			.ceil(min);
		final int high = max >= 0 ? (int) Math.ceil(max) : (int) Math
			.floor(max);
		if (high < low)
			return new Graduation();
		// Example: min=-0.5 and max=0 give low=high=0, a single tick at 0.
		if (low == high)
			return new Graduation(new DoubleValue(low, unit));

		final int[] interleaves =
			new int[] { 1, 2, 5, 10, 15, 20, 25, 50, 100, 1000 };
		// 1- determining the max useful step : not greater than (high - low)
		int interleaveIndex = 0;
		// Starts from the largest candidate spacing not above high-low. For a span of 30 that is
		// 25. Because high>low here, the span is at least 1 and an index is always found.
		final int rangeLength2 = high - low;
		for (interleaveIndex = interleaves.length - 1; interleaveIndex >= 0;
			interleaveIndex--)
		{
			if (interleaves[interleaveIndex] <= rangeLength2)
				break;
		}

		List<SortedSet<Value>> detailLevels = new ArrayList<SortedSet<Value>>();
		List<Integer> steps = new ArrayList<Integer>();

		// building values
		boolean terminated = false;
		while (!terminated)
		{
			final int interleave = interleaves[interleaveIndex];

			SortedSet<Value> levelSet = new TreeSet<Value>();
			// Java's % keeps the dividend's sign, so from is low rounded toward zero to a multiple
			// of interleave. For low=13 and interleave 5 that is 10. Values below min are only
			// skipped, and the loop keeps going.
			int from = low - (low % interleave);
			int i = 0;
			while (true)
			{
				final double d = from + i * interleave;
				if (min <= d && d <= max)
				{
					levelSet.add(new DoubleValue(d, unit));
				}
				else if (d > high)
					// bounding to the interleaved value of upper bound of the
					// range
					break;
				i++;
			}

			if (!levelSet.isEmpty() && levelSet.size() <= nbValuesMax)
			{
				detailLevels.add(levelSet);
				// Unlike the decimal builder, the step stored here is the spacing itself.
				steps.add(Integer.valueOf(interleave));
			}

			interleaveIndex--;

			// End conditions
			// : number of values max
			// : step==1
			terminated = levelSet.size() > nbValuesMax || interleaveIndex < 0;
		}

		return new Graduation(detailLevels, steps);
	}

	/**
	 * Returns bare doubles. It either spreads whole decades or searches a per-decade tick count
	 * whose result size lies between half of nbValuesMax and nbValuesMax.
	 */
	@Deprecated
	private static List<Double> evenlySpacedLogValues(DoubleRange range,
		int nbValuesMax)
	{
		logger.debug("******************************************************************");
		logger.debug("evenlySpacedLogValues range=" + range + " nbValuesMax="
			+ nbValuesMax);

		final double min = range.getMin();
		final double max = range.getMax();

		if (Double.isInfinite(min) || Double.isInfinite(max))
			return Collections.emptyList();

		if (range.isPoint())
			return Collections.singletonList(new Double(min));

		final int firstDecade = (int) Math.floor(JMath.log10(min));
		final int lastDecade = (int) Math.ceil(JMath.log10(max));
		final int nbDecades = lastDecade - firstDecade + 1;
		logger.debug("  firstDecade=" + firstDecade + " lastDecade="
			+ lastDecade);
		if (nbDecades >= nbValuesMax)
		{
			// we have to displays many decades

			final int decadeIncrement =
				(int) Math.ceil(nbDecades / (double) nbValuesMax);
			// Aligns the first decade down to a multiple of the increment. For 12 decades and a
			// limit of 5 the increment is 3, and decade -4 becomes floor(-1.33)*3 = -6.
			int dec = (int) Math
				.floor((firstDecade / (double) decadeIncrement))
				* decadeIncrement;
			logger.debug("  many decades : decadeIncrement=" + decadeIncrement
				+ " firstDecade=" + dec);
			List<Double> result = new ArrayList<Double>();
			for (int decade = dec; decade < lastDecade; decade += decadeIncrement)
			{
				double ticPosition = JMath.pow10(decade);
				if (range.isInRange(ticPosition))
					result.add(new Double(ticPosition));
			}
			return result;
		}
		else
		{
			// we can displays ticks inside each decade

			final int nbValuesMin = nbValuesMax / 2;
			// detail indexes 1, 2 or 5 ticks per decade, and nbPerDecadeMultiplier scales that by
			// powers of ten.
			int detail = 0;
			final int[] nbPerDecade = new int[] { 1, 2, 5 };
			double nbPerDecadeMultiplier = 1d;
			boolean end = false;
			int nbTentatives = 0;
			List<Double> result;

			do
			{
				result = new ArrayList<Double>();
				logger.debug("iteration #" + nbTentatives + " perDecade="
					+ nbPerDecade[detail] + "*" + nbPerDecadeMultiplier);
				for (int decade = firstDecade; decade < lastDecade; decade++)
				{
					double increment =
						JMath.pow10(decade)
							/ (nbPerDecade[detail] * nbPerDecadeMultiplier);
					double from = increment;
					double to = JMath.pow10(decade + 1);
					if (decade == firstDecade)
						from = Math.floor(min / increment) * increment;
					else
						from = JMath.pow10(decade) + increment;
					if (decade == lastDecade - 1)
						to = Math.ceil(max / increment) * increment;

					logger.debug("  decade=" + decade + " from=" + from
						+ " to=" + to + " increment=" + increment);
					for (double d = from; d <= to; d += increment)
					{
						double ticPosition = d;
						if (range.isInRange(ticPosition))
						{
							result.add(Double.valueOf(ticPosition));
						}
					}
				}
				logger.debug("  tics.size=" + result.size());
	
				// adjusting detail level
				end = result.size() >= nbValuesMin && result.size() <= nbValuesMax;
				// Too few values refines the spacing and too many coarsens it.
				if (result.size() < nbValuesMin)
							detail++;
				if (result.size() > nbValuesMax)
					detail--;

				// Wrapping past either end of the table moves the multiplier by a factor of ten,
				// so the counts run 1, 2, 5, 10, 20, 50 and so on.
				if (detail >= nbPerDecade.length)
				{
					detail = 0;
					nbPerDecadeMultiplier *= 10;
				}
				if (detail < 0)
				{
					detail = nbPerDecade.length - 1;
					nbPerDecadeMultiplier /= 10;
				}
				
				nbTentatives++;
				// After 21 attempts the last result is returned, even if its size is outside the
				// wanted bounds.
				if (nbTentatives > 20)
				{
					end = true;
					logger.debug("too much tries...");
				}
			} while (!end);
			
			return result;
		}
	}

	private static Graduation buildLogGraduation(ValueRange range,
		int nbValuesMax)
	{
		if (logger.isDebugEnabled())
			logger.debug("buildLogGraduation(range" + range.toString()
				+ ", nbValuesMax=" + nbValuesMax + ")");
		Unit unit = range.getMax().getUnit();
		final double min = range.getMin().doubleValue(unit);
		final double max = range.getMax().doubleValue(unit);
		if (Double.isNaN(min) || Double.isNaN(max))
			return new Graduation();
		if (Double.isInfinite(min) || Double.isInfinite(max))
			return new Graduation();

		if (min == max)
			return new Graduation(new DoubleValue(min, unit));
		// Nonpositive bounds have no logarithm. This test comes after the equal-bounds case, so a
		// single point at or below zero still yields one value.
		if (min <= 0)
			return new Graduation();

		double order = Math.max(Math.abs(min), Math.abs(max));
		double rangeLength = max - min;
		if (JMath.log10(order) - JMath.log10(rangeLength) > 8)
		{
			logger.warn("Range too small : " + range);
			return new Graduation();
		}
		
		int firstDecade = (int) Math.floor(JMath.log10(min));
		// The last decade is rounded to nearest rather than up. For min=0.5 and max=400 the
		// decades run from -1 to 3, five in all.
		int lastDecade = (int) Math.rint(JMath.log10(max));
		final int nbDecades = lastDecade - firstDecade + 1;

		if (logger.isDebugEnabled())
			logger.debug("  nbDecades=" + nbDecades + ", from " + firstDecade
				+ " to " + lastDecade);

		// With ten or more decades, only powers of ten are placed.
		if (nbDecades >= 10)
		{
			// we have to displays many decades

			int decadeIncrement =
				(int) Math.ceil(nbDecades / (double) nbValuesMax);
			// Decades are aligned to multiples of the first increment. For 20 decades and a limit
			// of 6 the increment is ceil(3.33)=4, and -3 becomes -4. Later, larger increments keep
			// this start.
			firstDecade = (int) Math
				.floor((firstDecade / (double) decadeIncrement))
				* decadeIncrement;
			logger.debug("  many decades : decadeIncrement=" + decadeIncrement
				+ " firstDecade=" + firstDecade);

			List<SortedSet<Value>> detailLevels =
				new ArrayList<SortedSet<Value>>();
			List<Integer> steps = new ArrayList<Integer>();

			boolean done = false;
			// The increment grows until one level fits. At most one level, with step 1, is stored,
			// and none if firstDecade plus the increment passes lastDecade first.
			while (!done)
			{
				SortedSet<Value> levelSet = new TreeSet<Value>();
				for (int decade = firstDecade; decade <= lastDecade; decade += decadeIncrement)
				{
					double ticPosition = JMath.pow10(decade);
					if (min <= ticPosition && ticPosition <= max)
					{
						levelSet.add(new DoubleValue(ticPosition, unit));
					}
				}
				if (!levelSet.isEmpty() && levelSet.size() <= nbValuesMax)
				{
					detailLevels.add(levelSet);
					steps.add(Integer.valueOf(1));
					done = true;
				}

				decadeIncrement++;
				if (firstDecade + decadeIncrement > lastDecade)
					done = true;
			}

			return new Graduation(detailLevels, steps);
		}
		else
		{
			// we can displays ticks inside each decade

			// 1 value per decade : 1 10 ...
			// 2 values per decade : 1 5 10 ...
			// 4 values per decade : 1 2.5 5 7.5 10 ...
			int detail = 0;
			// Ticks per decade are nbPerDecade[detail] times the multiplier: 1, 2, 4, then 10, 20,
			// 40 and so on.
			final int[] nbPerDecade = new int[] { 1, 2, 4 };
			int nbPerDecadeMultiplier = 1;
			List<SortedSet<Value>> detailLevels =
				new ArrayList<SortedSet<Value>>();
			List<Integer> steps = new ArrayList<Integer>();

			int iLevel = 0;
			int nbValuesPreviousLevel = 0;
			boolean end = false;
			do
			{
				if (logger.isDebugEnabled())
					logger.debug("  iteration #" + iLevel + " perDecade="
						+ nbPerDecade[detail] + "*" + nbPerDecadeMultiplier);

				SortedSet<Value> levelSet = new TreeSet<Value>();
				for (int decade = firstDecade; decade <= lastDecade; decade++)
				{
					// Tick spacing as a fraction of each decade. For 4 per decade it is 2.5,
					// giving 1, 2.5, 5, 7.5 and 10 times 10^decade.
					double multiplier =
						10d / (nbPerDecade[detail] * nbPerDecadeMultiplier);

					int from, to;
					// In the first decade, counting starts at the last tick index not above min.
					// For min=3, decade 0 and spacing 2.5, floor(1.2) gives index 1. Ticks below
					// min are then filtered out.
					if (decade == firstDecade)
						from =
							(int) Math.floor(min
								/ (JMath.pow10(decade) * multiplier));
					else
						from = 0;
					// Only the last decade is cut short near max. Other decades run to the full
					// tick count, reaching 10^(decade+1).
					if (decade == lastDecade)
						to =
							(int) Math.ceil(max
								/ (JMath.pow10(decade) * multiplier));
					else
						to = nbPerDecade[detail] * nbPerDecadeMultiplier;
					int nbAddedValues = 0;
					for (int i = from; i <= to; i++)
					{
						double ticPosition;
						// Index 0 is mapped to 10^decade, because a zero tick has no place on a
						// log axis.
						if (i == 0)
							ticPosition = JMath.pow10(decade);
						else
							ticPosition =
								JMath.pow10(decade) * i * multiplier;

						if (min <= ticPosition && ticPosition <= max)
						{
							levelSet.add(new DoubleValue(ticPosition, unit));
							nbAddedValues++;
						}
						if (ticPosition > max)
							break;
					}

					if (logger.isDebugEnabled())
						logger.debug("    decade=" + decade + " from=" + from + " to="
							+ to + " multiplier=" + multiplier + " -> "
							+ nbAddedValues + " values");

				}

				if (logger.isDebugEnabled())
						logger.debug("    level size=" + levelSet.size());
				// A level must also hold more values than the last kept one, so a finer
				// subdivision that adds no tick inside the range is skipped.
				if (!levelSet.isEmpty()
					&& levelSet.size() <= nbValuesMax
					&& levelSet.size() > nbValuesPreviousLevel)
				{
					detailLevels.add(levelSet);
					steps.add(Integer.valueOf(nbPerDecade[detail]));
					nbValuesPreviousLevel = levelSet.size();
					if (logger.isDebugEnabled())
						logger.debug("      "
							+ StringToolbox.join(" ", levelSet));
				}

				detail++;

				if (detail >= nbPerDecade.length)
				{
					detail = 0;
					nbPerDecadeMultiplier *= 10;
					// The search also stops once the per-decade multiplier reaches 10^8, even if
					// no level ever exceeded the limit.
					if (nbPerDecadeMultiplier >= 100000000)
						end = true;
				}

				iLevel++;
				// end conditions
				// : too many values
				end = end || levelSet.size() > nbValuesMax;
			} while (!end);

			return new Graduation(detailLevels, steps);
		}
	}
}
