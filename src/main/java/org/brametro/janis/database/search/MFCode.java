/*
 * Wraps an ENDF MF number as an immutable code whose equality, hash and ordering follow the number
 * alone. Lists show it as "MF3", and tables show "3" with "MF3" as the tooltip.
 */
package org.brametro.janis.database.search;

import java.io.Serializable;

import org.brametro.janis.data.IntCode;

/**
 * An ENDF file number (MF), as a code of the search lookups and results.
 */
public class MFCode implements IntCode, Serializable
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final int mf;

	public MFCode(final int mf)
	{
		this.mf = mf;
	}

	@Override
	public int getIntValue()
	{
		return mf;
	}

	@Override
	public boolean equals(final Object o)
	{
		return (o instanceof MFCode) && ((MFCode) o).mf == mf;
	}

	@Override
	public int hashCode()
	{
		// The hash is the number itself, consistent with equals.
		return mf;
	}

	@Override
	public int compareTo(final Object o)
	{
		// The cast throws ClassCastException when the other object is not an MFCode.
		return Integer.compare(mf, ((MFCode) o).mf);
	}

	@Override
	public String toString()
	{
		return Integer.toString(mf);
	}

	@Override
	public boolean isRarelyUsed()
	{
		return false;
	}

	@Override
	public String getListString()
	{
		return "MF" + mf;
	}

	@Override
	public String getListTooltip()
	{
		return null;
	}

	@Override
	public String getTableString()
	{
		return Integer.toString(mf);
	}

	@Override
	public String getTableTooltip()
	{
		return "MF" + mf;
	}
}
