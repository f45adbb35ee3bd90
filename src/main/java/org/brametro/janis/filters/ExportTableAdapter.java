package org.brametro.janis.filters;

import java.math.BigDecimal;

import javax.swing.table.TableModel;

import org.brametro.math.units.Value;

/**
 * A table model seen as a table to export: its cells as texts.
 */
public abstract class ExportTableAdapter implements TableExportable {

	/**
	 * The table model the cells are read from; subclasses read it too.
	 */
	protected final TableModel model;

	protected ExportTableAdapter(TableModel model) {
		this.model = model;
	}

	/**
	 * @return the text of a cell: a value with or without its unit, "" for no value
	 */
	protected static String cellToString(Object value, boolean keepUnits) {
		// A null cell is exported as an empty text, never as "null".
		if (value == null) {
			return "";
		}
		// Without units, a Value is written as the plain number it gives in its own unit; other
		// objects always keep their toString.
		if (!keepUnits && (value instanceof Value)) {
			Value v = (Value) value;
			BigDecimal bd = v.bigDecimalValue(v.getUnit());
			return bd.toString();
		}
		return value.toString();
	}

	/**
	 * Cells in the column order of the model itself, ignoring any reordering in a view.
	 */
	public String[][] getExportTableCells(boolean keepUnits) {
		int nbRows = model.getRowCount();
		int nbColumns = model.getColumnCount();
		String[][] result = new String[nbRows][nbColumns];
		for (int row = 0; row < nbRows; row++) {
			for (int col = 0; col < nbColumns; col++) {
				result[row][col] = cellToString(model.getValueAt(row, col), keepUnits);
			}
		}
		return result;
	}
}
