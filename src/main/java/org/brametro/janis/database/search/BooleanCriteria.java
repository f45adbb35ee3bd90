/*
 * Holds a single on/off search criterion that can be read from a command-line argument. Only true
 * restricts the search: isEmpty reports false as empty, so "prefix=false" acts the same as leaving
 * the option out.
 */
package org.brametro.janis.database.search;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Criterion that is either set or not; an unset criterion does not restrict the search.
 */
public class BooleanCriteria implements SearchCriteria
{
	public static final long serialVersionUID = 5350643909130537284L;

	private boolean value;

	public BooleanCriteria()
	{
		this.value = false;
	}

	public boolean isTrue()
	{
		return value;
	}

	public void setBoolean(final boolean value)
	{
		this.value = value;
	}

	@Override
	public boolean isEmpty()
	{
		return !value;
	}

	/**
	 * Reads <code>prefix</code> alone or <code>prefix=true|false</code>.
	 * 
	 * @exception IllegalArgumentException
	 *                if the value is neither true nor false
	 */
	@Override
	public void fromCommandLine(String prefix, final List<String> argsToConsume)
	{
		if (prefix == null)
			throw new IllegalStateException("Prefix required for BooleanCriteria");
		// The prefix and each argument are lowercased, so "Flag=TRUE" matches the prefix "flag".
		prefix = prefix.toLowerCase();
		for (final Iterator<String> it = argsToConsume.iterator(); it.hasNext();)
		{
			final String arg = it.next().toLowerCase();
			if (arg.equals(prefix))
			{
				value = true;
				// Only the first matching argument is consumed; a later duplicate stays in the
				// list.
				it.remove();
				break;
			}
			if (arg.startsWith(prefix + "="))
			{
				final String v = arg.substring((prefix + "=").length()).trim();
				if ("true".equals(v))
					value = true;
				else if ("false".equals(v))
					value = false;
				else
					throw new IllegalArgumentException("[" + v + "] is not a boolean (true|false)");
				// The argument is removed only after a valid value; an invalid one throws and
				// leaves the list unchanged.
				it.remove();
				break;
			}
		}
	}

	public static List<String> commandLineHelp(final String prefix, final String label)
	{
		return Collections.singletonList(prefix + "[=<true|false>] : " + label);
	}

	@Override
	public boolean equals(final Object o)
	{
		return (o instanceof BooleanCriteria) && ((BooleanCriteria) o).value == value;
	}

	@Override
	public int hashCode()
	{
		// Returns 1 or 0, which is consistent with equals because equality compares only value.
		return value ? 1 : 0;
	}

	@Override
	public String toString()
	{
		return Boolean.toString(value);
	}

}
