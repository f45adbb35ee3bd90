package org.brametro.janis.database.search;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Search criteria: A range of integer values. This class can be used to store either just a single
 * value, a range, or a range boundary.
 */
public class IntegerRangeCriteria implements Comparable<IntegerRangeCriteria>, SearchCriteria
{
	/**
	 * The same serialVersionUID value is declared in MaterialIdCriteria.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Separates min and max in range codes, so "3-7", "3-" and "-7" all parse. Because the first
	 * occurrence is the split point, a negative minimum such as "-5-3" cannot be written.
	 */
	public static final char DELIMITER = '-';

	/** The minimal value (inclusive); <b>null</b> indicates unlimited. */
	private Integer min;

	/** The maximal value (inclusive); <b>null</b> indicates unlimited. */
	private Integer max;

	/** Empty criteria. {@link #isSingleValue()} returns <b>false</b>, and {@link #isEmpty()} returns <b>true</b>. */
	public static final IntegerRangeCriteria EMPTY_CRITERIA = new IntegerRangeCriteria();

	// ----------------------------------------------------------------------

	/** Create an empty integer range. Both ends are unlimited. */
	public IntegerRangeCriteria()
	{
		this(null, null);
	}

	/** A range specified by a single value (produces a non-empty single-value range). */
	public IntegerRangeCriteria(final Integer value)
	{
		this(value, value);
	}

	/** A range specified by both min and max values. */
	public IntegerRangeCriteria(final Integer min, final Integer max)
	{
		this.min = min;
		this.max = max;
	}

	/** Copy constructor */
	public IntegerRangeCriteria(final IntegerRangeCriteria toCopy)
	{
		// Reads min directly and max through the getter; either way both bounds are shared, not
		// cloned, which is fine because Integer is immutable.
		this(toCopy.min, toCopy.getMax());
	}

	@Override
	public void fromCommandLine(String prefix, final List<String> argsToConsume)
	{
		// Every recognised argument must have the form prefix=<range>, so a null prefix could
		// never match anything.
		if (prefix == null) throw new IllegalStateException("Prefix required for IntegerRangeCriteria");
		prefix = prefix.toLowerCase();
		final Iterator<String> it = argsToConsume.iterator();
		while (it.hasNext())
		{
			final String arg = it.next();
			final String argLower = arg.toLowerCase();
			// Matching ignores case on both sides, because the prefix and the argument are
			// lowercased. Every matching argument is decoded in turn, so when the prefix repeats,
			// each one decodes into the same fields.
			if (argLower.startsWith(prefix + "="))
			{
				// prefix=<range> : decode the range following the prefix.
				final String valueStr = argLower.substring((prefix + "=").length());
				// If decoding throws, the argument stays in the list and the rest are left unread.
				// Fields set by an earlier matching argument remain set.
				decodeImpl(valueStr); // exception if wrong format

				// Removal goes through the iterator, so modifying the caller's list during
				// iteration does not throw ConcurrentModificationException.
				it.remove(); // The matched argument is consumed.
			}
		}
	}

	public static List<String> commandLineHelp(final String prefix, final String label)
	{
		if (prefix == null) throw new IllegalStateException("Prefix required for IntegerRangeCriteria");
		return Collections.singletonList(new StringBuilder(prefix).append("=<val|min-max|min-|-max> : ")
				.append(label).toString());
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this) return true;
		if (!(o instanceof IntegerRangeCriteria)) return false;
		final IntegerRangeCriteria other = (IntegerRangeCriteria) o;
		return (min == null ? other.min == null : min.equals(other.min))
				&& (max == null ? other.max == null : max.equals(other.max));
	}

	@Override
	public int hashCode()
	{
		int result = 0;
		// Different ranges can share a hash. For example, min 37 with no max and max 7 with no min
		// both give 259. That is allowed, because equals still tells them apart.
		if (min != null) result += 7 * min;
		if (max != null) result += 37 * max;
		return result;
	}

	@Override
	public int compareTo(final IntegerRangeCriteria o)
	{
		// Ordering is by min, then by max, and an unlimited (null) bound sorts before any value.
		// For example, (null,5) < (1,null) < (1,5) < (1,9).
		int r;
		if (min == null)
		{
			if (o.min != null) return -1;
		} else
		{
			if (o.min == null) return 1;
			r = min.compareTo(o.min);
			if (r != 0) return r;
		}
		if (max == null)
		{
			if (o.max != null) return -1;
		} else
		{
			if (o.max == null) return 1;
			r = max.compareTo(o.max);
			if (r != 0) return r;
		}
		return 0;
	}

	/** String code of this range, readable back by {@link #decode(String)}. */
	public String code()
	{
		// A single value is written bare, e.g. "4", never "4-4".
		if (isSingleValue()) return min.toString();
		final StringBuilder sb = new StringBuilder();
		if (min != null)
		{
			sb.append(min);
			sb.append(DELIMITER);
		}
		if (max != null)
		{
			// When there is no min, a leading delimiter is written, so (null,7) becomes "-7". An
			// empty range gives "", which decode rejects.
			if (sb.length() <= 0) sb.append(DELIMITER);
			sb.append(max);
		}
		return sb.toString();
	}

	/**
	 * Create an integer range from its code.
	 */
	public static IntegerRangeCriteria decode(final String s)
	{
		final IntegerRangeCriteria result = new IntegerRangeCriteria();
		result.decodeImpl(s);
		return result;
	}

	/**
	 * Parses into the existing fields. A side left blank keeps its previous value, so decoding
	 * "-7" into an object with min 3 gives 3..7. Throws IllegalArgumentException on a bad number
	 * or when min > max.
	 */
	public void decodeImpl(final String s)
	{
		final int iDelim = s.indexOf(DELIMITER);
		if (iDelim < 0)
		{
			try
			{
				// No delimiter means a single value, which sets both bounds.
				min = max = Integer.valueOf(s.trim());
			} catch (final NumberFormatException e)
			{
				throw new IllegalArgumentException("[" + s + "] is not a valid integer");
			}
		} else
		{
			final String sMin = s.substring(0, iDelim).trim();
			final String sMax = s.substring(iDelim + 1).trim();
			if (sMin.length() > 0)
			{
				try
				{
					min = Integer.valueOf(sMin);
				} catch (final NumberFormatException e)
				{
					throw new IllegalArgumentException("[" + sMin + "] is not a valid integer");
				}
			}
			if (sMax.length() > 0)
			{
				try
				{
					max = Integer.valueOf(sMax);
				} catch (final NumberFormatException e)
				{
					throw new IllegalArgumentException("[" + sMax + "] is not a valid integer");
				}
			}
			// The order check runs only when a delimiter is present. It sees previously held
			// values too, so an old min can cause a rejection.
			if ((min != null) && (max != null) && (min > max)) throw new IllegalArgumentException("[" + s
					+ "] is not a valid integer range (min > max)");
		}
	}

	// ----------------------------------------------------------------------

	public Integer getMax()
	{
		return max;
	}

	public Integer getMin()
	{
		return min;
	}

	public void setMax(final Integer max)
	{
		this.max = max;
	}

	public void setMin(final Integer min)
	{
		this.min = min;
	}

	/** Get single value. */
	public int getSingleValue()
	{
		if (!isSingleValue()) throw new IllegalArgumentException("Not a single value");
		// Auto-unboxing is safe here, since isSingleValue guarantees that min is non-null.
		return min;
	}

	/** Does this range match a single integer value? */
	public boolean intMatch(final int i)
	{
		// Both bounds are inclusive, and a null bound does not limit that side. An empty range
		// therefore matches every integer.
		if ((min != null) && (i < min)) return false;
		if ((max != null) && (i > max)) return false;
		return true;
	}

	// ----------------------------------------------------------------------

	@Override
	public boolean isEmpty()
	{
		return (min == null) && (max == null);
	}

	/** A single-value criteria. If <b>true</b>, ensures {@link #min} = {@link #max} = non-null value. */
	public boolean isSingleValue()
	{
		return (min != null) && (max != null) && min.equals(max);
	}

	@Override
	public String toString()
	{
		return toString("v");
	}

	public String toString(final String variable)
	{
		// For example, (2,null) gives "2 <= v", (null,9) gives "v <= 9" and (2,9) gives "2 <= v <=
		// 9". An empty range gives "".
		if (isSingleValue()) return variable + "=" + min;
		final StringBuilder sb = new StringBuilder();
		if (min != null)
		{
			sb.append(min);
			sb.append(" <= ");
			sb.append(variable);
		}
		if (max != null)
		{
			if (sb.length() <= 0) sb.append(variable);
			sb.append(" <= ");
			sb.append(max);
		}
		return sb.toString();
	}
}
