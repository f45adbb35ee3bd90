/*
 * Value object naming one material id, a method name and a value, with equality over all three so
 * that matches can be compared and collected.
 */
package org.brametro.janis.database.search;

import org.brametro.janis.database.MaterialId;

class Match
{
	private final String methodStr;

	private final Object value;

	private final MaterialId matId;

	public Match(final MaterialId matId, final String methodStr, final Object value)
	{
		this.matId = matId;
		this.methodStr = methodStr;
		this.value = value;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this) return true;
		if (!(o instanceof Match)) return false;
		final Match other = (Match) o;
		return matId.equals(other.matId) && methodStr.equals(other.methodStr)
				&& value.equals(other.value);
	}

	@Override
	public int hashCode()
	{
		// Weights the three field hashes by 27, 1 and 7; all three fields also decide equals, so
		// equal matches hash alike.
		return 27 * matId.hashCode() + methodStr.hashCode() + 7 * value.hashCode();
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(matId.toShortString());
		sb.append(' ');
		sb.append(methodStr);
		sb.append('(');
		sb.append(String.valueOf(value));
		sb.append(')');
		return sb.toString();
	}
}
