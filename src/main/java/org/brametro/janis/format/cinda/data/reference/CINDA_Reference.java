package org.brametro.janis.format.cinda.data.reference;

import java.io.Serializable;

import org.brametro.janis.data.Code;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference of a CINDA line: its type (dictionary of reference types), its text (columns 64-84)
 * and its date.
 */
public abstract class CINDA_Reference implements Code, Serializable
{
	/**
	 * A non-CINDA_Reference argument fails here with a ClassCastException; equals checks the type
	 * first so it never reaches this cast with another class.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	private final ReferenceType referenceType;
	private final CINDA_ReferenceDate referenceDate;

	protected CINDA_Reference(ReferenceType referenceType, CINDA_ReferenceDate referenceDate)
	{
		this.referenceType = referenceType;
		this.referenceDate = referenceDate;
	}

	public ReferenceType getReferenceType()
	{
		return referenceType;
	}

	public CINDA_ReferenceDate getReferenceDate()
	{
		return referenceDate;
	}

	/**
	 * @return the reference as written in a CINDA line, without type and date
	 */
	public abstract String getCINDAString();

	/**
	 * @return the code identifying the source of the reference (journal, report, library,
	 *         accession number...)
	 */
	public abstract String getCINDAReferenceCode();

	/**
	 * @return a readable description of the reference
	 */
	protected abstract String getDescription();

	/**
	 * References are sorted by type, then text, then date.
	 */
	@Override
	public int compareTo(Object o)
	{
		CINDA_Reference other = (CINDA_Reference) o;
		int r = referenceType.getKey().compareTo(other.referenceType.getKey());
		if (r != 0)
		{
			return r;
		}
		r = getCINDAString().compareTo(other.getCINDAString());
		if (r != 0)
		{
			return r;
		}
		return referenceDate.compareTo(other.referenceDate);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CINDA_Reference))
		{
			return false;
		}
		// Equality follows compareTo, so instances of different subclasses are equal when the type
		// key, the CINDA string and the date all match.
		return compareTo(obj) == 0;
	}

	@Override
	public int hashCode()
	{
		// The type is left out of the hash. This stays consistent with equals, since equal
		// references always share both the string and the date.
		return getCINDAString().hashCode() + 31 * referenceDate.hashCode();
	}

	/**
	 * A reference type that is rarely used is rarely used.
	 */
	@Override
	public boolean isRarelyUsed()
	{
		return referenceType.isRarelyUsed();
	}

	@Override
	public String getListString()
	{
		return getCINDAString();
	}

	@Override
	public String getListTooltip()
	{
		return getTableTooltip();
	}

	@Override
	public String getTableString()
	{
		return getCINDAString();
	}

	@Override
	public String getTableTooltip()
	{
		// The date appears here in its toString form ("1998/03"), while toString below uses the
		// CINDA form ("199803").
		return referenceType.getExpansion() + " : " + getDescription() + ", " + referenceDate;
	}

	@Override
	public String toString()
	{
		return referenceType.getKey() + "," + getCINDAString() + "," + referenceDate.getCINDAString();
	}
}
