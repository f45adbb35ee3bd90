/*
 * Holds either an isomeric state number or a string of EXFOR isomeric codes, with the other field
 * null, depending on which constructor was used. Accessors for the absent kind throw
 * IllegalStateException. The value and table forms are the codes or the bare number. Only the list
 * form adds the state's symbol from IsotopeMaterialId, and only when that symbol is not empty.
 * Ordering puts every state number before any codes.
 */
package org.brametro.janis.database.search;

import java.io.Serializable;

import org.brametro.janis.data.StringCode;
import org.brametro.janis.database.IsotopeMaterialId;

/**
 * An isomeric state number or EXFOR isomeric codes, as offered in the lookups of a material
 * search; never both.
 */
public class MaterialIdLookupState implements StringCode, Serializable
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final Integer state;
	private final String isomerCodes;

	public MaterialIdLookupState(final int state)
	{
		this.state = state;
		this.isomerCodes = null;
	}

	public MaterialIdLookupState(final String isomerCodes)
	{
		this.state = null;
		this.isomerCodes = isomerCodes;
	}

	public boolean isIsomerCodes()
	{
		return isomerCodes != null;
	}

	public int getInteger()
	{
		if (state == null)
			throw new IllegalStateException("Not a state number");
		return state;
	}

	public String getIsomerCodes()
	{
		if (isomerCodes == null)
			throw new IllegalStateException("Not isomeric codes");
		return isomerCodes;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (!(o instanceof MaterialIdLookupState))
			return false;
		final MaterialIdLookupState other = (MaterialIdLookupState) o;
		// Both fields are compared null-safely, so a state number never equals isomeric codes.
		return ((state == null) ? (other.state == null) : state.equals(other.state))
				&& ((isomerCodes == null) ? (other.isomerCodes == null) : isomerCodes.equals(other.isomerCodes));
	}

	@Override
	public int hashCode()
	{
		// Uses the codes' hash, or else the state number itself.
		return isomerCodes != null ? isomerCodes.hashCode() : state.intValue();
	}

	/**
	 * State numbers come first, in increasing order, then the isomeric codes.
	 */
	@Override
	public int compareTo(final Object o)
	{
		final MaterialIdLookupState other = (MaterialIdLookupState) o;
		if (isIsomerCodes() != other.isIsomerCodes())
			return isIsomerCodes() ? 1 : -1;
		// State numbers compare as integers, e.g. 0 before 1; codes compare as strings.
		if (state != null)
			return state.compareTo(other.state);
		return isomerCodes.compareTo(other.isomerCodes);
	}

	@Override
	public String toString()
	{
		return getListString();
	}

	@Override
	public String getStringValue()
	{
		return isomerCodes != null ? isomerCodes : state.toString();
	}

	@Override
	public boolean isCaseSensitive()
	{
		// Returning false makes StringCriteria.match compare ignoring case.
		return false;
	}

	/**
	 * A state is shown with its symbol, e.g. "1 (m)".
	 */
	@Override
	public String getListString()
	{
		if (isomerCodes != null)
			return isomerCodes;
		final String symbol = IsotopeMaterialId.getStateSymbol(state);
		// With an empty symbol the list shows only the number, just as the table does.
		return symbol.length() > 0 ? state + " (" + symbol + ")" : state.toString();
	}

	@Override
	public String getListTooltip()
	{
		return null;
	}

	@Override
	public String getTableString()
	{
		return getStringValue();
	}

	@Override
	public String getTableTooltip()
	{
		return null;
	}

	@Override
	public boolean isRarelyUsed()
	{
		return false;
	}
}
