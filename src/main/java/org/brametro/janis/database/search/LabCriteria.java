/*
 * Combines three sub-criteria on a work's laboratory into one SearchCriteria: the area as an
 * IntegerCriteria, and the country and laboratory as upper-cased, trimmed string patterns. Every
 * operation (reset, isEmpty, command-line reading, equality, hashing and text form) delegates to
 * the three parts in the same order. The whole is therefore empty only when all three parts are
 * empty.
 */
package org.brametro.janis.database.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Criterion on the laboratory of a work: its area, its country and the laboratory itself.
 */
public class LabCriteria implements SearchCriteria
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final IntegerCriteria areaCodeCriteria;

	private final StringCriteria countryCodeCriteria;

	private final StringCriteria labCodeCriteria;

	public LabCriteria()
	{
		areaCodeCriteria = new IntegerCriteria(0, 9);
		// Patterns may be split on ',' or ';'. They are stored in upper case with surrounding
		// spaces dropped, and joined back with ','.
		countryCodeCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
		labCodeCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
	}

	public IntegerCriteria getAreaCodeCriteria()
	{
		return areaCodeCriteria;
	}

	public StringCriteria getCountryCodeCriteria()
	{
		return countryCodeCriteria;
	}

	public StringCriteria getLabCodeCriteria()
	{
		return labCodeCriteria;
	}

	public void reset()
	{
		areaCodeCriteria.reset();
		countryCodeCriteria.reset();
		labCodeCriteria.reset();
	}

	@Override
	public boolean isEmpty()
	{
		return areaCodeCriteria.isEmpty() && countryCodeCriteria.isEmpty() && labCodeCriteria.isEmpty();
	}

	/**
	 * Reads <code>area=</code>, <code>country=</code> and <code>lab=</code>, or with a prefix
	 * <code>prefix_area=</code>...
	 */
	@Override
	public void fromCommandLine(final String prefix, final List<String> argsToConsume)
	{
		// A null prefix gives the bare keys "area", "country" and "lab"; a prefix "p" gives
		// "p_area", "p_country" and "p_lab".
		final String begin = prefix != null ? prefix + "_" : "";
		areaCodeCriteria.fromCommandLine(begin + "area", argsToConsume);
		countryCodeCriteria.fromCommandLine(begin + "country", argsToConsume);
		labCodeCriteria.fromCommandLine(begin + "lab", argsToConsume);
	}

	public static List<String> commandLineHelp(final String prefix)
	{
		// Builds the same keys as fromCommandLine, so help and parsing must be changed together.
		final String begin = prefix != null ? prefix + "_" : "";
		final List<String> r = new ArrayList<String>();
		r.addAll(IntegerCriteria.commandLineHelp(begin + "area", "laboratory area code"));
		r.addAll(StringCriteria.commandLineHelp(begin + "country", "laboratory country code"));
		r.addAll(StringCriteria.commandLineHelp(begin + "lab", "laboratory code"));
		return r;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof LabCriteria))
			return false;
		final LabCriteria other = (LabCriteria) o;
		return areaCodeCriteria.equals(other.areaCodeCriteria) && countryCodeCriteria.equals(other.countryCodeCriteria)
				&& labCodeCriteria.equals(other.labCodeCriteria);
	}

	@Override
	public int hashCode()
	{
		// Chains the three hashes with factor 37 over the same fields that equals compares, so
		// equal criteria hash alike.
		return 37 * (37 * areaCodeCriteria.hashCode() + countryCodeCriteria.hashCode()) + labCodeCriteria.hashCode();
	}

	@Override
	public String toString()
	{
		// Only non-empty parts are joined, by spaces. For example, country FR with labs A and B
		// gives "country=FR lab in {A,B}"; three empty parts give "".
		final List<String> parts = new ArrayList<String>();
		if (!areaCodeCriteria.isEmpty())
			parts.add(areaCodeCriteria.toString("area"));
		if (!countryCodeCriteria.isEmpty())
			parts.add(countryCodeCriteria.toString("country"));
		if (!labCodeCriteria.isEmpty())
			parts.add(labCodeCriteria.toString("lab"));
		return String.join(" ", parts);
	}

}
