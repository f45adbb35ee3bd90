/*
 * Read-only table model that shows the rows of an OwnDataRawTable under numbered headers Col #1,
 * Col #2 and so on; rows and cells are read from the raw table on every call.
 */
package org.brametro.janis.app.gui.owndata;

import javax.swing.table.AbstractTableModel;

import org.brametro.janis.format.own.filters.OwnDataRawTable;

public class LoadOwnDataRawTableModel extends AbstractTableModel {
	private final OwnDataRawTable rawTable;

	public LoadOwnDataRawTableModel(OwnDataRawTable rawTable) {
		super();
		this.rawTable = rawTable;
	}

	public int getColumnCount() {
		return rawTable.getColumnCount();
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return "Col #" + (columnIndex + 1);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return Number.class;
	}

	public int getRowCount() {
		return rawTable.getRows().length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		OwnDataRawTable.Row row = rawTable.getRows()[rowIndex];
		String[] cells = row.getCells();
		// Short rows give null for missing cells: a 2-cell row in a 4-column table shows nothing
		// in columns 3 and 4.
		return columnIndex < cells.length ? cells[columnIndex] : null;
	}
}
