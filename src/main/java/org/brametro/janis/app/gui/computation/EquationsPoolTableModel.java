/*
 * Swing table model listing EquationsPool entries with name, auto-apply flag, root node and a
 * delete cell. The row list is copied from the pool when the model is created and then kept in
 * step by pool events: type 1 appends a row, type 2 removes one and type 3 repaints the auto-apply
 * cell. Editing the auto-apply cell does not touch the row list. It writes through to the pool by
 * equation name, and the table shows the new value once the pool's type 3 event reaches this
 * model.
 */
package org.brametro.janis.app.gui.computation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.brametro.janis.data.calculus.EquationsPool;
import org.brametro.janis.data.calculus.EquationsPoolEvent;
import org.brametro.janis.data.calculus.EquationsPoolListener;

public class EquationsPoolTableModel extends AbstractTableModel implements EquationsPoolListener {

	private final static int COLUMN_NAME = 0;

	private final static int COLUMN_AUTOAPPLY = 1;

	private final static int COLUMN_EQUATION = 2;

	private final static int COLUMN_DELETE = 3;

	/**
	 * Marker type returned by getColumnClass for the delete column, so a table can pick the
	 * renderer or editor registered for this class.
	 */
	public static class ButtonDelete {

	}

	/**
	 * Row order is the pool's iteration order at creation, followed by added entries in event
	 * order.
	 */
	private final List<EquationsPool.EquationsPoolEntry> currentEquationsList = new ArrayList<EquationsPool.EquationsPoolEntry>(
			EquationsPool.getInstance().getEquationsPoolEntries());

	@Override
	public void onEquationsPoolEvent(final EquationsPoolEvent e) {
		final EquationsPool.EquationsPoolEntry entry = e.getEquationsPoolEntry();
		switch (e.getType()) {
		// equation added
		case 1:
			currentEquationsList.add(entry);
			fireTableRowsInserted(currentEquationsList.size() - 1, currentEquationsList.size() - 1);
			break;
		// equation deleted
		case 2:
			// The index is read before removal because fireTableRowsDeleted must report where the
			// row was.
			final int deletedRow = currentEquationsList.indexOf(entry);
			currentEquationsList.remove(entry);
			fireTableRowsDeleted(deletedRow, deletedRow);
			break;
		// auto-apply flag changed
		case 3:
			final int changedRow = currentEquationsList.indexOf(entry);
			fireTableCellUpdated(changedRow, COLUMN_AUTOAPPLY);
			break;
		}
	}

	public String getEquationName(final int row) {
		return (String) getValueAt(row, COLUMN_NAME);
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		switch (column) {
		case COLUMN_NAME:
			return String.class;
		case COLUMN_AUTOAPPLY:
			return Boolean.class;
		case COLUMN_EQUATION:
			return String.class;
		case COLUMN_DELETE:
			return ButtonDelete.class;
		default:
			throw new IllegalArgumentException("Bad column index [" + column + "]");
		}
	}

	@Override
	public String getColumnName(final int column) {
		switch (column) {
		case COLUMN_NAME:
			return "Name";
		case COLUMN_AUTOAPPLY:
			return "Auto";
		case COLUMN_EQUATION:
			return "Prefix expression";
		case COLUMN_DELETE:
			return "";
		default:
			throw new IllegalArgumentException("Bad column index [" + column + "]");
		}
	}

	@Override
	public int getRowCount() {
		return currentEquationsList.size();
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		final EquationsPool.EquationsPoolEntry entry = currentEquationsList.get(row);
		switch (column) {
		case COLUMN_NAME:
			return entry.getEquation().getName();
		case COLUMN_AUTOAPPLY:
			return entry.isAutoApply() ? Boolean.TRUE : Boolean.FALSE;
		case COLUMN_EQUATION:
			return entry.getEquation().getRootNode();
		case COLUMN_DELETE:
			// The delete cell only carries a caption; setValueAt ignores edits to it, so the model
			// itself never removes a row.
			return "Delete";
		default:
			throw new RuntimeException("Bad column index [" + column + "]");
		}
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return false;
		case COLUMN_AUTOAPPLY:
			return true;
		case COLUMN_EQUATION:
			return false;
		case COLUMN_DELETE:
			return true;
		default:
			throw new RuntimeException("Bad column index [" + columnIndex + "]");
		}
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		switch (columnIndex) {
		case COLUMN_AUTOAPPLY:
			final boolean autoApply = (Boolean) aValue;
			final String equationName = (String) getValueAt(rowIndex, COLUMN_NAME);
			// The pool is addressed by equation name, not by row index.
			EquationsPool.getInstance().setAutoApply(equationName, autoApply);
			break;
		case COLUMN_DELETE:
			break;
		default:
			throw new IllegalStateException("Column " + columnIndex + " is uneditable");
		}
	}
}
