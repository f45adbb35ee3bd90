package org.brametro.janis.database;

import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.data.StringCode;

/**
 * A data set id seen as a string code (its name), for the criteria editors of the searches.
 */
public class DataSetIdStringCode implements StringCode {

	private final DataSetId datasetId;

	public DataSetIdStringCode(DataSetId datasetId) {
		this.datasetId = datasetId;
	}

	/**
	 * @return a string code for each data set id
	 */
	public static Set<DataSetIdStringCode> decorate(Set<DataSetId> datasetIds) {
		// A TreeSet, so the codes come out in name order and ids of equal names collapse to one.
		// An empty set gives an empty set.
		Set<DataSetIdStringCode> result = new TreeSet<DataSetIdStringCode>();
		for (DataSetId id : datasetIds) {
			result.add(new DataSetIdStringCode(id));
		}
		return result;
	}

	@Override
	public String getStringValue() {
		return datasetId.getName();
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
		return datasetId.getName();
	}

	@Override
	public String getListTooltip() {
		return null;
	}

	@Override
	public String getTableString() {
		return datasetId.getName();
	}

	@Override
	public String getTableTooltip() {
		return null;
	}

	/**
	 * In the order of the data set names.
	 */
	@Override
	public int compareTo(Object o) {
		// Any other kind of object throws a ClassCastException.
		return datasetId.compareTo(((DataSetIdStringCode) o).datasetId);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof DataSetIdStringCode) && datasetId.equals(((DataSetIdStringCode) o).datasetId);
	}

	@Override
	public int hashCode() {
		return datasetId.hashCode();
	}

	@Override
	public String toString() {
		return getListString();
	}

}
