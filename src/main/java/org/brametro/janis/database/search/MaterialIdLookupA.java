/*
 * Holds either a mass number or a compound code, with the other field null, depending on which
 * constructor was used. Accessors for the absent kind throw IllegalStateException, while the text
 * forms, equality and ordering check which kind is present. A mass number of 0 shows as "Nat", any
 * other as its digits, and a compound as its code.
 */
package org.brametro.janis.database.search;

import java.io.Serializable;

import org.brametro.janis.data.StringCode;

/**
 * A mass number (0 stands for the natural element) or a compound code, as offered in the lookups
 * of a material search; never both.
 */
public class MaterialIdLookupA implements StringCode, Serializable
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final Integer a;
	private final String compoundCode;

	public MaterialIdLookupA(final int a)
	{
		this.a = a;
		this.compoundCode = null;
	}

	public MaterialIdLookupA(final String compoundCode)
	{
		this.a = null;
		this.compoundCode = compoundCode;
	}

	public boolean isCompound()
	{
		return compoundCode != null;
	}

	/**
	 * @return true for A = 0, the natural element
	 */
	public boolean isNatural()
	{
		// The null check keeps a compound from unboxing a null mass number.
		return a != null && a.intValue() == 0;
	}

	public int getA()
	{
		if (a == null)
			throw new IllegalStateException("Not a mass number");
		return a;
	}

	public String getCompoundCode()
	{
		if (compoundCode == null)
			throw new IllegalStateException("Not a compound code");
		return compoundCode;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (!(o instanceof MaterialIdLookupA))
			return false;
		final MaterialIdLookupA other = (MaterialIdLookupA) o;
		// Each field is compared null-safely, so a mass number never equals a compound code.
		return ((a == null) ? (other.a == null) : a.equals(other.a))
				&& ((compoundCode == null) ? (other.compoundCode == null) : compoundCode.equals(other.compoundCode));
	}

	@Override
	public int hashCode()
	{
		// Uses the compound code's hash, or else the mass number itself.
		return compoundCode != null ? compoundCode.hashCode() : a.intValue();
	}

	/**
	 * Mass numbers come first, in increasing order, then the compound codes.
	 */
	@Override
	public int compareTo(final Object o)
	{
		final MaterialIdLookupA other = (MaterialIdLookupA) o;
		// For example, A = 0 sorts before A = 56, both sort before any compound, and compound
		// codes sort in String order.
		if (isCompound() != other.isCompound())
			return isCompound() ? 1 : -1;
		if (a != null)
			return a.compareTo(other.a);
		return compoundCode.compareTo(other.compoundCode);
	}

	@Override
	public String toString()
	{
		return getListString();
	}

	@Override
	public String getStringValue()
	{
		if (compoundCode != null)
			return compoundCode;
		return isNatural() ? "Nat" : a.toString();
	}

	@Override
	public boolean isCaseSensitive()
	{
		// Returning false makes StringCriteria.match compare the value to its patterns ignoring
		// case.
		return false;
	}

	@Override
	public String getListString()
	{
		return getStringValue();
	}

	@Override
	public String getListTooltip()
	{
		if (compoundCode != null)
			return "Compound " + compoundCode;
		return isNatural() ? "Natural element" : null;
	}

	@Override
	public String getTableString()
	{
		return getStringValue();
	}

	@Override
	public String getTableTooltip()
	{
		return getListTooltip();
	}

	@Override
	public boolean isRarelyUsed()
	{
		return false;
	}
}
