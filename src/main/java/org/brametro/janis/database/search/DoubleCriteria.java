package org.brametro.janis.database.search;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Criterion of a range of real values; a null bound is unlimited. Its text form is "min-max",
 * "min-" or "-max" (e.g. "1e-5-2.5e3").
 */
public class DoubleCriteria implements SearchCriteria
{
	public static final long serialVersionUID = 5350643909130537284L;

	/** Lowest value (inclusive), null if unlimited */
	private Double min;

	/** Highest value (inclusive), null if unlimited */
	private Double max;

	public DoubleCriteria()
	{
		this(null, null);
	}

	public DoubleCriteria(final Double min, final Double max)
	{
		this.min = min;
		this.max = max;
	}

	public Double getMin()
	{
		return min;
	}

	public void setMin(final Double min)
	{
		this.min = min;
	}

	public Double getMax()
	{
		return max;
	}

	public void setMax(final Double max)
	{
		this.max = max;
	}

	public void reset()
	{
		min = null;
		max = null;
	}

	@Override
	public boolean isEmpty()
	{
		return min == null && max == null;
	}

	/**
	 * @return the index of the '-' that separates min from max: the first one that is not the sign
	 *         of an exponent, nor the sign of a min that is followed by a separator
	 */
	private static int findDelimiter(final String s)
	{
		// E.g. in "1e-5-2.5e3" the '-' at 2 follows 'e' and is skipped, so 4 is returned. In
		// "-3-5" the leading '-' is a sign because a delimiter follows, giving 2. "-3" and "- 3"
		// give 0, so they read as "-max", not as the value -3.
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '-')
			{
				if (i > 0 && (s.charAt(i - 1) == 'e' || s.charAt(i - 1) == 'E'))
					continue;
				if (i == 0 && s.length() > 1 && s.charAt(1) != '-' && !Character.isWhitespace(s.charAt(1)))
				{
					final int next = findDelimiter(s.substring(1));
					if (next >= 0)
						return next + 1;
				}
				return i;
			}
		}
		return -1;
	}

	private static Double parseBound(final String s, final String text)
	{
		if (s.length() == 0)
			return null;
		try
		{
			return Double.valueOf(s);
		} catch (final NumberFormatException e)
		{
			throw new IllegalArgumentException("[" + text + "] is not a valid real range");
		}
	}

	/**
	 * Reads the text form; a single value gives min = max.
	 * 
	 * @exception IllegalArgumentException
	 *                if a bound is not a number, or min > max
	 */
	public void decodeImpl(final String text)
	{
		final String s = text.trim();
		final int iDelim = findDelimiter(s);
		Double newMin;
		Double newMax;
		if (iDelim < 0)
		{
			newMin = newMax = parseBound(s, text);
			// A blank text has no bound at all and is rejected rather than emptying the criterion.
			if (newMin == null)
				throw new IllegalArgumentException("[" + text + "] is not a valid real range");
		} else
		{
			newMin = parseBound(s.substring(0, iDelim).trim(), text);
			newMax = parseBound(s.substring(iDelim + 1).trim(), text);
		}
		// Checked before assigning, so a rejected text leaves min and max unchanged.
		if (newMin != null && newMax != null && newMin > newMax)
			throw new IllegalArgumentException("[" + text + "] is not a valid real range (min > max)");
		min = newMin;
		max = newMax;
	}

	/**
	 * @return the text form, readable back by {@link #decodeImpl(String)}
	 */
	public String code()
	{
		if (isEmpty())
			return "";
		// A negative single value cannot be written alone, since "-3.0" would read back as "-max".
		// It is written "-3.0--3.0", which findDelimiter splits at 4 into min -3.0 and max -3.0.
		if (min != null && min.equals(max) && min.toString().charAt(0) != '-')
			return min.toString();
		return (min != null ? min.toString() : "") + "-" + (max != null ? max.toString() : "");
	}

	@Override
	public void fromCommandLine(String prefix, final List<String> argsToConsume)
	{
		if (prefix == null)
			throw new IllegalStateException("Prefix required for DoubleCriteria");
		prefix = prefix.toLowerCase();
		for (final Iterator<String> it = argsToConsume.iterator(); it.hasNext();)
		{
			final String arg = it.next();
			if (arg.toLowerCase().startsWith(prefix + "="))
			{
				// decodeImpl throws before the argument is removed, so a bad one stays in the
				// list.
				decodeImpl(arg.substring((prefix + "=").length()));
				it.remove();
				break;
			}
		}
	}

	public static List<String> commandLineHelp(final String prefix, final String label)
	{
		if (prefix == null)
			throw new IllegalStateException("Prefix required for DoubleCriteria");
		return Collections.singletonList(prefix + "=<val|min-max|min-|-max> : " + label);
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof DoubleCriteria))
			return false;
		final DoubleCriteria other = (DoubleCriteria) o;
		// Double.equals treats 0.0 and -0.0 as different and NaN as equal to itself, and hashCode
		// follows the same rule.
		return (min == null ? other.min == null : min.equals(other.min))
				&& (max == null ? other.max == null : max.equals(other.max));
	}

	@Override
	public int hashCode()
	{
		return 37 * (min == null ? 0 : min.hashCode()) + (max == null ? 0 : max.hashCode());
	}

	@Override
	public String toString()
	{
		return toString("v");
	}

	/**
	 * E.g. "1.0 <= E <= 20.0".
	 */
	public String toString(final String label)
	{
		final StringBuilder sb = new StringBuilder();
		if (min != null)
			sb.append(min).append(" <= ").append(label);
		if (max != null)
		{
			if (sb.length() == 0)
				sb.append(label);
			sb.append(" <= ").append(max);
		}
		return sb.toString();
	}

}
