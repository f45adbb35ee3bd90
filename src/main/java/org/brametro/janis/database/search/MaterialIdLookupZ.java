/*
 * Wraps one Z lookup value: an integer Z or a special code string, depending on which constructor
 * was used. The accessor for the absent form throws IllegalStateException. Ordering puts every
 * integer Z before every special code, then sorts numerically or lexically within each group,
 * which makes the TreeSets built by the lookups list elements before special entries. Display
 * strings expand an integer Z with the symbol and name taken from MaterialId.
 */
package org.brametro.janis.database.search;

import java.io.Serializable;

import org.brametro.janis.data.StringCode;
import org.brametro.janis.database.MaterialId;

public class MaterialIdLookupZ implements StringCode, Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final Integer z;
	private final String specialCode;

	public MaterialIdLookupZ(int z) {
		this.z = z;
		this.specialCode = null;
	}

	public MaterialIdLookupZ(String specialCode) {
		this.z = null;
		this.specialCode = specialCode;
	}

	public boolean isSpecial() {
		return specialCode != null;
	}

	public int getInteger() {
		if (z == null)
			throw new IllegalStateException("Not a Z integer");
		return z;
	}

	public String getSpecialCode() {
		if (specialCode == null)
			throw new IllegalStateException("Not a special code");
		return specialCode;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MaterialIdLookupZ))
			return false;
		MaterialIdLookupZ other = (MaterialIdLookupZ) o;
		return ((z == null) ? (other.z == null) : z.equals(other.z))
				&& ((specialCode == null) ? (other.specialCode == null) : specialCode.equals(other.specialCode));
	}

	@Override
	public int hashCode() {
		return specialCode != null ? specialCode.hashCode() : z.intValue();
	}

	/**
	 * Rank 1 is for an integer Z and 2 for a special code. compareTo checks this first, so Z 92
	 * sorts before any special code.
	 */
	private int getTypeOrder() {
		return specialCode != null ? 2 : 1;
	}

	@Override
	@SuppressWarnings("boxing")
	public int compareTo(Object o) {
		MaterialIdLookupZ other = (MaterialIdLookupZ) o;
		if (getTypeOrder() != other.getTypeOrder())
			return getTypeOrder() - other.getTypeOrder();
		// The difference is returned directly; for example, comparing 26 against 8 gives 18, which
		// places 8 first.
		if ((z != null) && (!z.equals(other.z)))
			return z - other.z;
		if ((specialCode != null) && (!specialCode.equals(other.specialCode)))
			return specialCode.compareTo(other.specialCode);
		return 0;
	}

	@Override
	public String toString() {
		return getListString();
	}

	@Override
	public String getStringValue() {
		return specialCode != null ? specialCode : z.toString();
	}

	@Override
	public boolean isCaseSensitive() {
		return false;
	}

	@Override
	public String getListString() {
		// An integer Z is shown as the number, its symbol in parentheses and then its name, e.g. Z
		// 26 gives "26 (symbol) name" with both parts looked up in MaterialId.
		if (specialCode == null) {
			StringBuilder sb = new StringBuilder();
			String symbol = MaterialId.getSymbolFromZ(z);
			String name = MaterialId.getNameFromZ(z);
			sb.append(z);
			sb.append(" (").append(symbol).append(')');
			sb.append(' ').append(name);
			return sb.toString();
		} else {
			return specialCode;
		}
	}

	@Override
	public String getListTooltip() {
		return null;
	}

	@Override
	public String getTableString() {
		return specialCode != null ? specialCode : z.toString();
	}

	/**
	 * Repeats the list text as a tooltip for an integer Z, since the table cell shows only the
	 * number; special codes get no tooltip.
	 */
	@Override
	public String getTableTooltip() {
		if (specialCode == null) {
			StringBuilder sb = new StringBuilder();
			String symbol = MaterialId.getSymbolFromZ(z);
			String name = MaterialId.getNameFromZ(z);
			sb.append(z);
			sb.append(" (").append(symbol).append(')');
			sb.append(' ').append(name);
			return sb.toString();
		} else {
			return null;
		}
	}

	@Override
	public boolean isRarelyUsed() {
		return false;
	}
}
