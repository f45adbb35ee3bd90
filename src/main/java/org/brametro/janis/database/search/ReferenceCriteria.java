/*
 * Combines four sub-criteria on the references of a work: upper-cased, trimmed type and code
 * patterns, a date range, and a main-reference flag. Each operation delegates to all four parts in
 * the same order. The whole is empty only when every part is empty.
 */
package org.brametro.janis.database.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Criterion on the references of a work: their type, their code, their date, and whether only
 * the main reference is searched.
 */
public class ReferenceCriteria implements SearchCriteria
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final StringCriteria referenceTypeCriteria;

	private final StringCriteria referenceCodeCriteria;

	private final DateRangeCriteria referenceDateCriteria;

	private final BooleanCriteria mainReferenceCriteria;

	public ReferenceCriteria()
	{
		// Type and code patterns are split on ',' or ';', stored upper-cased and trimmed, and
		// printed joined with ','.
		referenceTypeCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
		referenceCodeCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
		referenceDateCriteria = new DateRangeCriteria();
		mainReferenceCriteria = new BooleanCriteria();
	}

	public StringCriteria getReferenceTypeCriteria()
	{
		return referenceTypeCriteria;
	}

	public StringCriteria getReferenceCodeCriteria()
	{
		return referenceCodeCriteria;
	}

	public DateRangeCriteria getReferenceDateCriteria()
	{
		return referenceDateCriteria;
	}

	public BooleanCriteria getMainReferenceCriteria()
	{
		return mainReferenceCriteria;
	}

	public void reset()
	{
		referenceTypeCriteria.reset();
		referenceCodeCriteria.reset();
		referenceDateCriteria.reset();
		// The flag is cleared by setting it to false, while the other three parts are emptied with
		// their own reset.
		mainReferenceCriteria.setBoolean(false);
	}

	@Override
	public boolean isEmpty()
	{
		return referenceTypeCriteria.isEmpty() && referenceCodeCriteria.isEmpty() && referenceDateCriteria.isEmpty()
				&& mainReferenceCriteria.isEmpty();
	}

	/**
	 * Reads <code>ref_type=</code>, <code>ref=</code>, <code>ref_date=</code> and
	 * <code>main_ref</code>, or with a prefix <code>prefix_ref_type=</code>...
	 */
	@Override
	public void fromCommandLine(final String prefix, final List<String> argsToConsume)
	{
		// A null prefix gives "ref_type", "ref", "ref_date" and "main_ref"; a prefix "p" gives
		// "p_ref_type" and so on. Each sub-criterion removes the arguments it reads from the list.
		final String begin = prefix != null ? prefix + "_" : "";
		referenceTypeCriteria.fromCommandLine(begin + "ref_type", argsToConsume);
		referenceCodeCriteria.fromCommandLine(begin + "ref", argsToConsume);
		referenceDateCriteria.fromCommandLine(begin + "ref_date", argsToConsume);
		mainReferenceCriteria.fromCommandLine(begin + "main_ref", argsToConsume);
	}

	public static List<String> commandLineHelp(final String prefix)
	{
		// Lists the same four keys as fromCommandLine, in the same order, so a key renamed in one
		// place must be renamed in the other.
		final String begin = prefix != null ? prefix + "_" : "";
		final List<String> r = new ArrayList<String>();
		r.addAll(StringCriteria.commandLineHelp(begin + "ref_type", "reference type"));
		r.addAll(StringCriteria.commandLineHelp(begin + "ref", "reference code"));
		r.addAll(DateRangeCriteria.commandLineHelp(begin + "ref_date", "reference date"));
		r.addAll(BooleanCriteria.commandLineHelp(begin + "main_ref", "main reference only"));
		return r;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof ReferenceCriteria))
			return false;
		final ReferenceCriteria other = (ReferenceCriteria) o;
		return referenceTypeCriteria.equals(other.referenceTypeCriteria)
				&& referenceCodeCriteria.equals(other.referenceCodeCriteria)
				&& referenceDateCriteria.equals(other.referenceDateCriteria)
				&& mainReferenceCriteria.equals(other.mainReferenceCriteria);
	}

	@Override
	public int hashCode()
	{
		// Folds the four hashes with factor 37 over the same fields that equals compares, so equal
		// criteria hash alike.
		int result = referenceTypeCriteria.hashCode();
		result = 37 * result + referenceCodeCriteria.hashCode();
		result = 37 * result + referenceDateCriteria.hashCode();
		return 37 * result + mainReferenceCriteria.hashCode();
	}

	@Override
	public String toString()
	{
		// Only non-empty parts are joined, by spaces, and the flag adds the bare words "main ref".
		// For example, type J alone with the flag set gives "ref type=J main ref".
		final List<String> parts = new ArrayList<String>();
		if (!referenceTypeCriteria.isEmpty())
			parts.add(referenceTypeCriteria.toString("ref type"));
		if (!referenceCodeCriteria.isEmpty())
			parts.add(referenceCodeCriteria.toString("ref"));
		if (!referenceDateCriteria.isEmpty())
			parts.add(referenceDateCriteria.toString("ref date"));
		if (!mainReferenceCriteria.isEmpty())
			parts.add("main ref");
		return String.join(" ", parts);
	}

}
