package org.brametro.janis.database.search;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.data.IntCode;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.endf.ReactionId;

/**
 * An ENDF reaction number (MT), as a code of the search lookups and results. There is one
 * instance per MT.
 */
public final class MTCode implements IntCode, Serializable
{
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * One instance per MT, created on first request and never removed. Every access holds the lock
	 * on this map.
	 */
	private static final Map<Integer, MTCode> instances = new HashMap<Integer, MTCode>();

	private final int mt;

	private MTCode(final int mt)
	{
		this.mt = mt;
	}

	/**
	 * @return the code of that MT
	 */
	public static MTCode get(final int mt)
	{
		// Lookup and insert run under one lock, so two threads never create two instances for the
		// same MT.
		synchronized (instances)
		{
			MTCode result = instances.get(mt);
			if (result == null)
			{
				result = new MTCode(mt);
				instances.put(mt, result);
			}
			return result;
		}
	}

	/**
	 * Deserialization hands back the shared instance, keeping one instance per MT.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		return get(mt);
	}

	@Override
	public int getIntValue()
	{
		return mt;
	}

	public int getMt()
	{
		return mt;
	}

	@Override
	public boolean equals(final Object o)
	{
		return (o instanceof MTCode) && ((MTCode) o).mt == mt;
	}

	@Override
	public int hashCode()
	{
		return mt;
	}

	@Override
	public int compareTo(final Object o)
	{
		// Comparing with anything but an MTCode throws ClassCastException.
		return Integer.compare(mt, ((MTCode) o).mt);
	}

	@Override
	public String toString()
	{
		return Integer.toString(mt);
	}

	/**
	 * Reactions above the usual ENDF ones are rarely searched.
	 */
	@Override
	public boolean isRarelyUsed()
	{
		return mt > 999;
	}

	/**
	 * The MT with its reaction, e.g. "102 (n,g)" (given for incident neutrons).
	 */
	@Override
	public String getListString()
	{
		final String label = ReactionId.getMTLabel(DataTypeId.INTER_NEUTRON, mt);
		// An MT with an empty label shows as the number alone.
		return label.length() > 0 ? mt + " " + label : Integer.toString(mt);
	}

	@Override
	public String getListTooltip()
	{
		return null;
	}

	@Override
	public String getTableString()
	{
		return Integer.toString(mt);
	}

	@Override
	public String getTableTooltip()
	{
		final String label = ReactionId.getMTLabel(DataTypeId.INTER_NEUTRON, mt);
		return label.length() > 0 ? label : null;
	}
}
