package org.brametro.janis.format.exfor.helpers;

import java.math.BigDecimal;

import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.math.units.Unit;

/**
 * Layout of the columns of a fixed-columns output format (C4, EASY): which heading group fills
 * each column and in which unit, or a constant value, and which columns a point must have.
 */
public class EXFOR_ColumnsFormat_Columns {

	/**
	 * These are parallel arrays indexed by column, all of length maxNbColumns.
	 */
	private final EXFOR_DataVariables.HeadingsGroup[] headingsGroups;
	private final Unit[] units;
	private final BigDecimal[] columnValues;
	private final boolean[] required;

	/**
	 * Every column starts with no group, no unit, no constant and not required.
	 */
	public EXFOR_ColumnsFormat_Columns(int maxNbColumns) {
		headingsGroups = new EXFOR_DataVariables.HeadingsGroup[maxNbColumns];
		units = new Unit[maxNbColumns];
		columnValues = new BigDecimal[maxNbColumns];
		required = new boolean[maxNbColumns];
	}

	public int getMaxNbColumns() {
		return headingsGroups.length;
	}

	/**
	 * The column is filled with the values of the group, converted into the unit.
	 */
	public void setColumn(int iColumn, EXFOR_DataVariables.HeadingsGroup headingsGroup, Unit unit) {
		headingsGroups[iColumn] = headingsGroup;
		units[iColumn] = unit;
	}

	/**
	 * The column is filled with the same value for every point.
	 */
	public void setColumnValue(int iColumn, BigDecimal value) {
		// A column may have both a constant and a group. getPoints writes the constant first, and
		// a converted group value then replaces it.
		columnValues[iColumn] = value;
	}

	public void setRequired(int iColumn, boolean isRequired) {
		required[iColumn] = isRequired;
	}

	public EXFOR_DataVariables.HeadingsGroup getHeadingsGroup(int iColumn) {
		return headingsGroups[iColumn];
	}

	public Unit getUnit(int iColumn) {
		return units[iColumn];
	}

	public BigDecimal getColumnValue(int iColumn) {
		return columnValues[iColumn];
	}

	public boolean isRequired(int iColumn) {
		return required[iColumn];
	}

	/**
	 * @return <code>true</code> when the column exists and is filled neither by a group nor by a
	 *         constant value, so it can take the error of the column before it
	 */
	public boolean isColumnAvailable(int iColumn) {
		// An out-of-range index gives false instead of throwing, so iColumn+1 can be probed at the
		// last column.
		return iColumn >= 0 && iColumn < headingsGroups.length && headingsGroups[iColumn] == null && columnValues[iColumn] == null;
	}
}
