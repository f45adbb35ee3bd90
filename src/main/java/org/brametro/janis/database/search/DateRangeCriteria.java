package org.brametro.janis.database.search;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.reference.EXFOR_ReferenceDate;

/**
 * Criterion of a range of dates (as EXFOR codes them: YYYY, YYYYMM or YYYYMMDD); a null bound is
 * unlimited. Its text form is "min-max", "min-" or "-max" (e.g. "199001-1995").
 */
public class DateRangeCriteria implements SearchCriteria
{
	public static final long serialVersionUID = 5350643909130537284L;

	private EXFOR_ReferenceDate min;

	private EXFOR_ReferenceDate max;

	public DateRangeCriteria()
	{
		this.min = null;
		this.max = null;
	}

	public EXFOR_ReferenceDate getMin()
	{
		return min;
	}

	public void setMin(final EXFOR_ReferenceDate min)
	{
		this.min = min;
	}

	public EXFOR_ReferenceDate getMax()
	{
		return max;
	}

	public void setMax(final EXFOR_ReferenceDate max)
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

	public boolean isSingleValue()
	{
		// Bounds are compared by toIntValue, not as objects.
		return min != null && max != null && min.toIntValue() == max.toIntValue();
	}

	private static EXFOR_ReferenceDate parseBound(final String s, final String text)
	{
		if (s.length() == 0)
			return null;
		try
		{
			return EXFOR_ReferenceDate.parseDate(s);
		} catch (final EXFOR_Exception e)
		{
			throw new IllegalArgumentException("[" + text + "] is not a valid date range : " + e.getMessage());
		} catch (final RuntimeException e)
		{
			// Any other runtime failure of the parser becomes the same exception, so callers
			// handle a single type.
			throw new IllegalArgumentException("[" + text + "] is not a valid date range");
		}
	}

	/**
	 * Reads the text form; a single date gives min = max; "-" alone empties the criterion.
	 * 
	 * @exception IllegalArgumentException
	 *                if a date cannot be read, or min is after max
	 */
	public void decodeImpl(final String text)
	{
		final String s = text.trim();
		// The first '-' splits the bounds, e.g. "199001-1995" gives min 199001 and max 1995. A "-"
		// alone gives two blank bounds, so an empty criterion.
		final int iDelim = s.indexOf('-');
		EXFOR_ReferenceDate newMin;
		EXFOR_ReferenceDate newMax;
		if (iDelim < 0)
		{
			// Without '-' the text is one date for both bounds. A blank text gives null for both,
			// which empties the criterion.
			newMin = newMax = parseBound(s, text);
		} else
		{
			newMin = parseBound(s.substring(0, iDelim).trim(), text);
			newMax = parseBound(s.substring(iDelim + 1).trim(), text);
		}
		// The check runs before assigning, so a rejected text leaves min and max unchanged.
		if (newMin != null && newMax != null && newMin.toIntValue() > newMax.toIntValue())
			throw new IllegalArgumentException("[" + text + "] is not a valid date range (min > max)");
		min = newMin;
		max = newMax;
	}

	/**
	 * @return the years of the range
	 */
	public IntegerRangeCriteria extractYearCriteria()
	{
		return new IntegerRangeCriteria(min != null ? Integer.valueOf(min.getYear()) : null,
				max != null ? Integer.valueOf(max.getYear()) : null);
	}

	/**
	 * The months restrict the search only when both bounds are in the same year and give their
	 * month; otherwise the range of months is empty.
	 * 
	 * @return the months of the range
	 */
	public IntegerRangeCriteria extractMonthCriteria()
	{
		if (min != null && max != null && min.getYear() == max.getYear())
		{
			return new IntegerRangeCriteria(min.getMonth(), max.getMonth());
		}
		return new IntegerRangeCriteria();
	}

	/**
	 * @return the text form, readable back by {@link #decodeImpl(String)}
	 */
	public String code()
	{
		if (isEmpty())
			return "";
		// A single date is written alone, and decodeImpl reads it back as min = max.
		if (isSingleValue())
			return min.getFormatString();
		return (min != null ? min.getFormatString() : "") + "-" + (max != null ? max.getFormatString() : "");
	}

	@Override
	public void fromCommandLine(String prefix, final List<String> argsToConsume)
	{
		if (prefix == null)
			throw new IllegalStateException("Prefix required for DateRangeCriteria");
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
		return Collections.singletonList(prefix + "=<date|min-max|min-|-max> (dates YYYY[MM[DD]]) : " + label);
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof DateRangeCriteria))
			return false;
		final DateRangeCriteria other = (DateRangeCriteria) o;
		// Equality compares the text forms, and hashCode uses the same text, so the two stay
		// consistent.
		return code().equals(other.code());
	}

	@Override
	public int hashCode()
	{
		return code().hashCode();
	}

	@Override
	public String toString()
	{
		return toString("date");
	}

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
