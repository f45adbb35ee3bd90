/*
 * Pairs a reflected method with the set of values recorded for it; repeated values are kept once.
 */
package org.brametro.janis.database.search;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

class Accessor
{
	public Method method;

	public Set<Object> values;

	public Accessor(final Method method)
	{
		this.method = method;
		values = new HashSet<Object>();
	}

	public void addValue(final Object value)
	{
		values.add(value);
	}
}
