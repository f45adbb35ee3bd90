package org.brametro.janis.database.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.data.Code;
import org.brametro.janis.data.IntCode;

/**
 * Criterion made of integer values and ranges, within the bounds of the values it may take (e.g.
 * 0 to 999 for Z). Its text form is "3-7,9,12-".
 */
public class IntegerCriteria extends CodeCriteria
{
	public static final long serialVersionUID = 5350643909130537284L;

	private static final String SEPARATORS = ",;";

	/** Lowest value a point or a range may take */
	private final int minAllowed;

	/** Highest value a point or a range may take */
	private final int maxAllowed;

	/**
	 * Kept in the order of IntegerRangeCriteria. Ranges that compare equal are kept once, and
	 * overlapping ranges are not merged.
	 */
	private final SortedSet<IntegerRangeCriteria> ranges = new TreeSet<IntegerRangeCriteria>();

	public IntegerCriteria(final int minAllowed, final int maxAllowed)
	{
		super(SEPARATORS);
		if (minAllowed > maxAllowed)
			throw new IllegalArgumentException("minAllowed > maxAllowed : " + minAllowed + " > " + maxAllowed);
		this.minAllowed = minAllowed;
		this.maxAllowed = maxAllowed;
	}

	@Override
	public void reset()
	{
		ranges.clear();
	}

	@Override
	public boolean isEmpty()
	{
		return ranges.isEmpty();
	}

	private void checkAllowed(final Integer value, final String text)
	{
		// A null bound is open and always allowed.
		if (value != null && (value < minAllowed || value > maxAllowed))
			throw new IllegalArgumentException("[" + text + "] out of [" + minAllowed + ", " + maxAllowed + "]");
	}

	/**
	 * @exception IllegalArgumentException
	 *                if the value is out of the allowed bounds
	 */
	public void addPoint(final int value)
	{
		checkAllowed(value, String.valueOf(value));
		ranges.add(new IntegerRangeCriteria(value));
	}

	public void addPoint(final Integer value)
	{
		// A null value throws NullPointerException on unboxing.
		addPoint(value.intValue());
	}

	/**
	 * Adds a copy of the range; an empty range is left out.
	 * 
	 * @exception IllegalArgumentException
	 *                if a bound is out of the allowed bounds
	 */
	public void addRange(final IntegerRangeCriteria range)
	{
		if (range.isEmpty())
			return;
		checkAllowed(range.getMin(), range.code());
		checkAllowed(range.getMax(), range.code());
		ranges.add(new IntegerRangeCriteria(range));
	}

	/**
	 * @return the ranges of the patterns of a text, checked against the allowed bounds
	 */
	private List<IntegerRangeCriteria> decodePatterns(final String text)
	{
		final List<IntegerRangeCriteria> decoded = new ArrayList<IntegerRangeCriteria>();
		for (final String token : splitPatterns(text))
		{
			final IntegerRangeCriteria range = IntegerRangeCriteria.decode(token);
			checkAllowed(range.getMin(), token);
			checkAllowed(range.getMax(), token);
			decoded.add(range);
		}
		return decoded;
	}

	/**
	 * Adds the range min to max (both included).
	 * 
	 * @exception IllegalArgumentException
	 *                if a bound is out of the allowed bounds, or min > max
	 */
	public void addRange(final int min, final int max)
	{
		if (min > max)
			throw new IllegalArgumentException("min > max : " + min + " > " + max);
		addRange(new IntegerRangeCriteria(min, max));
	}

	@Override
	public void setPatterns(final String text)
	{
		// Every pattern is decoded and checked before the clear, so a bad text throws with the
		// content unchanged.
		final List<IntegerRangeCriteria> decoded = decodePatterns(text);
		ranges.clear();
		ranges.addAll(decoded);
	}

	/**
	 * Adds the values and ranges of a text (e.g. "3,5-7") to those already held. If a pattern
	 * cannot be decoded, nothing is added.
	 * 
	 * @exception IllegalArgumentException
	 *                if a pattern cannot be decoded or is out of the allowed bounds
	 */
	public void addPatterns(final String text)
	{
		ranges.addAll(decodePatterns(text));
	}

	/**
	 * @return the ranges, in increasing order
	 */
	public List<IntegerRangeCriteria> getRanges()
	{
		// This is a snapshot: later changes to this criterion do not show in the list, and the
		// list cannot be modified.
		return Collections.unmodifiableList(new ArrayList<IntegerRangeCriteria>(ranges));
	}

	/**
	 * @return true if the criterion accepts one value only
	 */
	public boolean isSingleValue()
	{
		return ranges.size() == 1 && ranges.first().isSingleValue();
	}

	public int getSingleValue()
	{
		if (!isSingleValue())
			throw new IllegalStateException("Not a single value : " + getCodeStr());
		return ranges.first().getSingleValue();
	}

	/**
	 * @return every value accepted; an open bound stops at the allowed bound
	 */
	public Set<Integer> getValues()
	{
		final SortedSet<Integer> result = new TreeSet<Integer>();
		for (final IntegerRangeCriteria range : ranges)
		{
			// An open bound stops at the allowed bound. E.g. with 0..999, a range from 12 with an
			// open max gives the 988 values 12 to 999, so wide allowed bounds make large sets.
			final int min = range.getMin() != null ? range.getMin() : minAllowed;
			final int max = range.getMax() != null ? range.getMax() : maxAllowed;
			for (int i = min; i <= max; i++)
				result.add(i);
		}
		return result;
	}

	/**
	 * An empty criterion accepts any value.
	 */
	public boolean intMatch(final int value)
	{
		if (ranges.isEmpty())
			return true;
		for (final IntegerRangeCriteria range : ranges)
			if (range.intMatch(value))
				return true;
		return false;
	}

	@Override
	public boolean match(final Code code)
	{
		// A code that is not an IntCode never matches, even when the criterion is empty and
		// intMatch would accept anything.
		return (code instanceof IntCode) && intMatch(((IntCode) code).getIntValue());
	}

	@Override
	public void initWith(final CodeCriteria other)
	{
		// Another kind of criterion, or null, leaves this one empty. The range objects of other
		// are added as they are, so both sets hold the same instances.
		ranges.clear();
		if (other instanceof IntegerCriteria)
			ranges.addAll(((IntegerCriteria) other).ranges);
	}

	@Override
	public String getCodeStr()
	{
		final StringBuilder sb = new StringBuilder();
		for (final IntegerRangeCriteria range : ranges)
		{
			// The main separator goes only between ranges, e.g. "3-7,9,12-", so setPatterns can
			// read the text back.
			if (sb.length() > 0)
				sb.append(getMainSeparator());
			sb.append(range.code());
		}
		return sb.toString();
	}

	public static List<String> commandLineHelp(final String prefix, final String label)
	{
		if (prefix == null)
			throw new IllegalStateException("Prefix required for IntegerCriteria");
		return Collections.singletonList(prefix + "=<val|min-max|min-|-max>[,...] : " + label);
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof IntegerCriteria))
			return false;
		final IntegerCriteria other = (IntegerCriteria) o;
		// The allowed bounds take part, so equal ranges with different limits are not equal.
		// hashCode mixes the same three fields.
		return minAllowed == other.minAllowed && maxAllowed == other.maxAllowed && ranges.equals(other.ranges);
	}

	@Override
	public int hashCode()
	{
		return 37 * (37 * minAllowed + maxAllowed) + ranges.hashCode();
	}

	@Override
	public String toString()
	{
		return toString("v");
	}

	/**
	 * E.g. "Z=26" or "Z in {3-7,9}".
	 */
	public String toString(final String label)
	{
		if (isEmpty())
			return "";
		if (isSingleValue())
			return label + "=" + getSingleValue();
		return label + " in {" + getCodeStr() + "}";
	}

}
