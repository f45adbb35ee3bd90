package org.brametro.janis.format.exfor.helpers;

import java.math.BigDecimal;

/**
 * One point of a fixed-columns output format: a value (or <code>null</code>) per column.
 */
public class EXFOR_ColumnsFormat_Point {

	private final BigDecimal[] values;

	/**
	 * All values start null, so a new point is empty until a column is set.
	 */
	public EXFOR_ColumnsFormat_Point(int nbColumns) {
		values = new BigDecimal[nbColumns];
	}

	public void setValue(int iColumn, BigDecimal value) {
		values[iColumn] = value;
	}

	public BigDecimal getValue(int iColumn) {
		return values[iColumn];
	}

	/**
	 * @return <code>true</code> when no column holds a value
	 */
	public boolean isEmpty() {
		for (BigDecimal value : values) {
			if (value != null) {
				return false;
			}
		}
		return true;
	}
}
