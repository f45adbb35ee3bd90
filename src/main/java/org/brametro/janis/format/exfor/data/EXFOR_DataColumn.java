package org.brametro.janis.format.exfor.data;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DataUnitCode;

/**
 * One column of a COMMON or DATA section: heading, pointer, unit and values (a blank value is
 * <code>null</code>).
 */
public class EXFOR_DataColumn implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final DataHeadingCode heading;
	private final Character pointer;
	private final DataUnitCode unit;
	private final BigDecimal[] values;

	public EXFOR_DataColumn(DataHeadingCode heading, Character pointer, DataUnitCode unit, BigDecimal[] values) {
		this.heading = heading;
		this.pointer = pointer;
		this.unit = unit;
		// The array is kept without copying, so changes to the caller's array show through
		// getValue.
		this.values = values;
	}

	public DataHeadingCode getHeading() {
		return heading;
	}

	/**
	 * @return the pointer of the column, <code>null</code> when the column applies to every
	 *         reaction
	 */
	public Character getPointer() {
		return pointer;
	}

	public DataUnitCode getUnit() {
		return unit;
	}

	public int getRowsCount() {
		return values.length;
	}

	public BigDecimal getValue(int iRow) {
		// Valid rows run from 0 to getRowsCount() - 1; a blank value gives null.
		return values[iRow];
	}

	@Override
	public String toString() {
		// A column with pointer '1' prints as heading code, ".1", then the unit code in
		// parentheses.
		return heading.getDataHeadingCode() + (pointer == null ? "" : "." + pointer) + " (" + unit.getDataUnitCode() + ")";
	}
}
