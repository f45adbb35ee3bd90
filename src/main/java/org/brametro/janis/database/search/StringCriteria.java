package org.brametro.janis.database.search;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.brametro.janis.data.Code;
import org.brametro.janis.data.StringCode;

/**
 * Criterion made of string patterns (codes, names). The patterns may hold the wildcards '*' (any
 * text) and '?' (any character). Its text form is the patterns joined by the first separator.
 */
public class StringCriteria extends CodeCriteria
{
	public static final long serialVersionUID = 5350643909130537284L;

	/** Patterns are kept as given */
	public static final int CASE_AS_IS = 1;

	/** Patterns are kept in upper case */
	public static final int CASE_UPPER = 2;

	/** Patterns are kept in lower case */
	public static final int CASE_LOWER = 3;

	/**
	 * One of CASE_AS_IS, CASE_UPPER or CASE_LOWER; the constructor rejects any other value.
	 */
	private final int caseMode;

	/** True to drop the spaces around the patterns */
	private final boolean trim;

	/**
	 * Sorted and without duplicates, so patterns equal after normalizing count once and the text
	 * form is sorted.
	 */
	private final SortedSet<String> values = new TreeSet<String>();

	/**
	 * @param separators
	 *            characters that separate the patterns in the text form
	 * @param caseMode
	 *            {@link #CASE_AS_IS}, {@link #CASE_UPPER} or {@link #CASE_LOWER}
	 * @param trim
	 *            true to drop the spaces around the patterns
	 */
	public StringCriteria(final String separators, final int caseMode, final boolean trim)
	{
		super(separators);
		// Only 1 to 3 are accepted, matching the three CASE_ constants.
		if (caseMode < CASE_AS_IS || caseMode > CASE_LOWER)
			throw new IllegalArgumentException("Unexpected caseMode : " + caseMode);
		this.caseMode = caseMode;
		this.trim = trim;
	}

	public int getCaseMode()
	{
		return caseMode;
	}

	/**
	 * Trims first, then applies the case mode, e.g. with trim and CASE_UPPER " u235 " gives
	 * "U235".
	 */
	private String normalize(String value)
	{
		if (trim)
			value = value.trim();
		switch (caseMode)
		{
		case CASE_UPPER:
			return value.toUpperCase();
		case CASE_LOWER:
			return value.toLowerCase();
		default:
			return value;
		}
	}

	@Override
	public void reset()
	{
		values.clear();
	}

	@Override
	public boolean isEmpty()
	{
		return values.isEmpty();
	}

	/**
	 * Adds a pattern, in the case of this criterion; an empty pattern is left out.
	 */
	public void addPattern(final String pattern)
	{
		final String value = normalize(pattern);
		// Tested after normalizing, so with trim a pattern of only spaces is dropped too.
		if (value.length() > 0)
			values.add(value);
	}

	@Override
	public void setPatterns(final String text)
	{
		// Replaces the current patterns rather than adding to them.
		values.clear();
		for (final String token : splitPatterns(text))
			addPattern(token);
	}

	/**
	 * @return the patterns, sorted
	 */
	public Set<String> getValues()
	{
		return Collections.unmodifiableSet(values);
	}

	public boolean isSingleValue()
	{
		return values.size() == 1;
	}

	/**
	 * Throws IllegalStateException unless exactly one pattern is held.
	 */
	public String getSingleValue()
	{
		if (!isSingleValue())
			throw new IllegalStateException("Not a single value : " + getCodeStr());
		return values.first();
	}

	private static boolean hasWildcards(final String pattern)
	{
		return pattern.indexOf('*') >= 0 || pattern.indexOf('?') >= 0;
	}

	private static boolean wildcardMatch(final String pattern, final String value, final boolean caseSensitive)
	{
		// Ordinary characters are quoted, so '.' or '+' match only themselves; the whole value
		// must match, e.g. "U-23?" matches "U-235" but not "U-2350".
		final StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++)
		{
			final char c = pattern.charAt(i);
			if (c == '*')
				regex.append(".*");
			else if (c == '?')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		// Case-insensitive mode also folds non-ASCII letters, through UNICODE_CASE.
		final Pattern p = caseSensitive ? Pattern.compile(regex.toString())
				: Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return p.matcher(value).matches();
	}

	/**
	 * Tells if a value is accepted: an empty criterion accepts any value.
	 * 
	 * @param caseSensitive
	 *            false to compare ignoring case; true to compare the value, put in the case of this
	 *            criterion, with the patterns as they are
	 */
	public boolean stringMatch(final String value, final boolean caseSensitive)
	{
		if (values.isEmpty())
			return true;
		// Checked after the empty test, so an empty criterion accepts null as well.
		if (value == null)
			return false;
		// Ignoring case, the value still gets the trim, so spaces around it do not block a match.
		final String v = caseSensitive ? normalize(value) : (trim ? value.trim() : value);
		for (final String pattern : values)
		{
			if (hasWildcards(pattern))
			{
				if (wildcardMatch(pattern, v, caseSensitive))
					return true;
			} else if (caseSensitive ? pattern.equals(v) : pattern.equalsIgnoreCase(v))
				return true;
		}
		return false;
	}

	@Override
	public boolean match(final Code code)
	{
		// Codes of any other kind never match, even when the criterion is empty.
		if (!(code instanceof StringCode))
			return false;
		final StringCode stringCode = (StringCode) code;
		return stringMatch(stringCode.getStringValue(), stringCode.isCaseSensitive());
	}

	@Override
	public void initWith(final CodeCriteria other)
	{
		values.clear();
		// Copied patterns take this criterion's case and trim; any other kind of criterion leaves
		// this one empty.
		if (other instanceof StringCriteria)
			for (final String value : ((StringCriteria) other).values)
				addPattern(value);
	}

	@Override
	public String getCodeStr()
	{
		final StringBuilder sb = new StringBuilder();
		// Sorted order joined by the main separator, e.g. {"B","A"} with ',' gives "A,B".
		for (final String value : values)
		{
			if (sb.length() > 0)
				sb.append(getMainSeparator());
			sb.append(value);
		}
		return sb.toString();
	}

	public static List<String> commandLineHelp(final String prefix, final String label)
	{
		if (prefix == null)
			throw new IllegalStateException("Prefix required for StringCriteria");
		// E.g. prefix "lib" and label "Library" give "lib=<value>[,...] : Library".
		return Collections.singletonList(prefix + "=<value>[,...] : " + label);
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof StringCriteria))
			return false;
		final StringCriteria other = (StringCriteria) o;
		return caseMode == other.caseMode && trim == other.trim && separators.equals(other.separators)
				&& values.equals(other.values);
	}

	@Override
	public int hashCode()
	{
		// trim is left out, so criteria that are equal still hash alike.
		return 37 * (37 * caseMode + separators.hashCode()) + values.hashCode();
	}

	@Override
	public String toString()
	{
		return toString("v");
	}

	/**
	 * E.g. "lib=JEFF-3.1" or "lib in {A,B}".
	 */
	public String toString(final String label)
	{
		// An empty criterion prints as an empty string, whatever the label.
		if (isEmpty())
			return "";
		if (isSingleValue())
			return label + "=" + getSingleValue();
		return label + " in {" + getCodeStr() + "}";
	}

}
