package org.brametro.janis.database;

import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.data.StringCode;

/**
 * A data type id seen as a string code (its code), for the criteria editors of the searches.
 */
public class DataTypeIdStringCode implements StringCode {

	private final DataTypeId datatypeId;

	public DataTypeIdStringCode(DataTypeId datatypeId) {
		this.datatypeId = datatypeId;
	}

	/**
	 * @return a string code for each data type id
	 */
	public static Set<DataTypeIdStringCode> decorate(Set<DataTypeId> datatypeIds) {
		// A TreeSet, so the codes come out in data type order (INTER_NEUTRON first,
		// NUCLEAR_PROPERTIES last), not by code text.
		Set<DataTypeIdStringCode> result = new TreeSet<DataTypeIdStringCode>();
		for (DataTypeId id : datatypeIds) {
			result.add(new DataTypeIdStringCode(id));
		}
		return result;
	}

	@Override
	public String getStringValue() {
		// The value matched is the code, e.g. "HE3"; the list shows the long name and the table
		// the short one.
		return datatypeId.code();
	}

	@Override
	public boolean isCaseSensitive() {
		return false;
	}

	@Override
	public boolean isRarelyUsed() {
		return false;
	}

	@Override
	public String getListString() {
		return datatypeId.toString();
	}

	@Override
	public String getListTooltip() {
		return datatypeId.code();
	}

	@Override
	public String getTableString() {
		return datatypeId.toShortString();
	}

	@Override
	public String getTableTooltip() {
		return datatypeId.toString();
	}

	/**
	 * In the order of the data type ids.
	 */
	@Override
	public int compareTo(Object o) {
		// Any other kind of object throws a ClassCastException.
		return datatypeId.compareTo(((DataTypeIdStringCode) o).datatypeId);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof DataTypeIdStringCode) && datatypeId.equals(((DataTypeIdStringCode) o).datatypeId);
	}

	@Override
	public int hashCode() {
		return datatypeId.hashCode();
	}

	@Override
	public String toString() {
		return getListString();
	}

}
