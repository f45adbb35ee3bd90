/*
 * Presents a producer's simple table to Swing. The column count, names and classes come from the
 * TableColumns, and the cells come from the table's array, read as cells[row][column].
 */
package org.brametro.janis.ui.viewer.tablersimple;

import javax.swing.table.AbstractTableModel;

import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;

/**
 * The cells of a simple table, as its producer gives them.
 */
public class TablerSimpleTableModel extends AbstractTableModel {

	public static final long serialVersionUID = 5350643909130537284L;

	private final TableColumns tableColumns;
	private final Object[][] cells;

	public TablerSimpleTableModel(TableColumns tableColumns, Table table) {
		this.tableColumns = tableColumns;
		this.cells = table.getColumns();
	}

	public int getColumnCount() {
		return tableColumns.getNbColumns();
	}

	@Override
	public String getColumnName(int column) {
		return tableColumns.getHeaders()[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return tableColumns.getClasses()[column];
	}

	public int getRowCount() {
		return cells.length;
	}

	public Object getValueAt(int row, int column) {
		Object[] r = cells[row];
		// A row shorter than the column count gives null for its missing cells instead of an index
		// error; for example, a row of 2 cells read at column 3 yields null.
		return (column < r.length) ? r[column] : null;
	}
}
