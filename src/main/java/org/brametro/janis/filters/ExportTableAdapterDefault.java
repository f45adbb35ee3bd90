package org.brametro.janis.filters;

import javax.swing.table.TableModel;

/**
 * A table model exported with one header row, the names of its columns.
 */
public class ExportTableAdapterDefault extends ExportTableAdapter {

	/**
	 * Cells keep the model column order, matching the single header row of column names.
	 */
	public ExportTableAdapterDefault(TableModel model) {
		super(model);
	}

	public String[][] getExportTableHeaders() {
		int nbColumns = model.getColumnCount();
		// Always one header row, whatever the column grouping shown on screen.
		String[][] result = new String[1][nbColumns];
		for (int col = 0; col < nbColumns; col++) {
			result[0][col] = model.getColumnName(col);
		}
		return result;
	}
}
