package org.brametro.janis.format.exfor.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DataUnitCode;

/**
 * The table of a COMMON or DATA section: column headings, pointers and units, and the values by
 * row (a blank field is <code>null</code>).
 */
public class EXFOR_NumericalTable implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final DataHeadingCode[] headings;
	private final Character[] pointers;
	private final DataUnitCode[] units;
	private final BigDecimal[][] data;

	public EXFOR_NumericalTable(int nbColumns, int nbRows) {
		headings = new DataHeadingCode[nbColumns];
		pointers = new Character[nbColumns];
		units = new DataUnitCode[nbColumns];
		// Values are stored row first, while setData and getData take the column first.
		data = new BigDecimal[nbRows][nbColumns];
	}

	public void setColumn(int iColumn, DataHeadingCode heading, Character pointer, DataUnitCode unit) {
		headings[iColumn] = heading;
		pointers[iColumn] = pointer;
		units[iColumn] = unit;
	}

	public void setData(int iColumn, int iRow, BigDecimal value) {
		// Indices are swapped on purpose: the arguments are column first, storage is row first.
		data[iRow][iColumn] = value;
	}

	public int getNbColumns() {
		// Taken from headings, so it holds even when the table has zero rows.
		return headings.length;
	}

	public int getRowsCount() {
		return data.length;
	}

	public DataHeadingCode getDataHeading(int iColumn) {
		return headings[iColumn];
	}

	public Character getPointer(int iColumn) {
		return pointers[iColumn];
	}

	public DataUnitCode getDataUnit(int iColumn) {
		return units[iColumn];
	}

	public BigDecimal getData(int iColumn, int iRow) {
		return data[iRow][iColumn];
	}

	/**
	 * Columns of a reaction pointer: the columns without pointer and, when a pointer is given, the
	 * columns of that pointer. Without a pointer only the columns without pointer are returned.
	 */
	public List<EXFOR_DataColumn> getColumns(Character pointer) {
		List<EXFOR_DataColumn> result = new ArrayList<EXFOR_DataColumn>();
		for (int iColumn = 0; iColumn < headings.length; iColumn++) {
			// A null pointer never equals a column's pointer, so it returns only the columns
			// without pointer.
			if (pointers[iColumn] == null || pointers[iColumn].equals(pointer)) {
				// Values are copied column by column, so later setData calls do not reach the
				// returned columns.
				BigDecimal[] values = new BigDecimal[data.length];
				for (int iRow = 0; iRow < data.length; iRow++) {
					values[iRow] = data[iRow][iColumn];
				}
				result.add(new EXFOR_DataColumn(headings[iColumn], pointers[iColumn], units[iColumn], values));
			}
		}
		return result;
	}

	/**
	 * Headings (with pointers) and units, then, when asked, the values row by row.
	 */
	public String toDebugString(boolean withData) {
		StringBuilder sb = new StringBuilder();
		for (int iColumn = 0; iColumn < headings.length; iColumn++) {
			if (iColumn > 0) {
				sb.append(' ');
			}
			// "?" marks a column whose heading or unit was never set.
			sb.append(headings[iColumn] == null ? "?" : headings[iColumn].getDataHeadingCode());
			if (pointers[iColumn] != null) {
				sb.append('.').append(pointers[iColumn]);
			}
			sb.append('(').append(units[iColumn] == null ? "?" : units[iColumn].getDataUnitCode()).append(')');
		}
		if (withData) {
			for (BigDecimal[] row : data) {
				sb.append('\n');
				for (int iColumn = 0; iColumn < row.length; iColumn++) {
					if (iColumn > 0) {
						sb.append(' ');
					}
					// A blank field prints as nothing, leaving two spaces between its neighbours.
					sb.append(row[iColumn] == null ? "" : row[iColumn].toString());
				}
			}
		}
		return sb.toString();
	}
}
