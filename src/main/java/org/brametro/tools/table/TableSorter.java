package org.brametro.tools.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by a column, without changing the model. A click on a
 * column header sorts by that column, a second click reverses the order (shift-click sorts
 * descending). Values that are Comparable are compared as such, others by their text; empty
 * (null) values come last.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private static final long serialVersionUID = 1L;

	private final TableModel model;
	/**
	 * indexes[i] is the model row shown at view row i.
	 */
	private Integer[] indexes = new Integer[0];
	private int sortingColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reallocateIndexes();
	}

	private void reallocateIndexes() {
		int n = model.getRowCount();
		indexes = new Integer[n];
		for (int i = 0; i < n; i++) {
			indexes[i] = i;
		}
	}

	public void tableChanged(TableModelEvent e) {
		// Any model change rebuilds the mapping and sorts again; the view gets a whole data or
		// structure change, never single rows.
		reallocateIndexes();
		// Checked because a structure change may have removed the sorting column.
		if (sortingColumn >= 0 && sortingColumn < model.getColumnCount()) {
			sort();
		}
		// HEADER_ROW marks a structure change, passed on so the table rebuilds its columns.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	/**
	 * Sorts the rows by the column.
	 */
	public void sortByColumn(int column, boolean ascending) {
		this.sortingColumn = column;
		this.ascending = ascending;
		// Rebuilt if the row count no longer matches the model.
		if (indexes.length != model.getRowCount()) {
			reallocateIndexes();
		}
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		final int column = sortingColumn;
		Arrays.sort(indexes, new Comparator<Integer>() {
			public int compare(Integer r1, Integer r2) {
				int c = compareRowsByColumn(r1, r2, column);
				if (c == 0) {
					// Ties fall back to the model row, so the order is total.
					c = r1.compareTo(r2);
				}
				// compareRowsByColumn already flips the null result by ascending, so after this
				// reversal nulls come last both ways.
				return ascending ? c : -c;
			}
		});
	}

	/**
	 * Compares two rows of the model by the values of the column.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected int compareRowsByColumn(int row1, int row2, int column) {
		Object o1 = model.getValueAt(row1, column);
		Object o2 = model.getValueAt(row2, column);
		if (o1 == null && o2 == null) {
			return 0;
		}
		if (o1 == null) {
			return ascending ? 1 : -1;
		}
		if (o2 == null) {
			return ascending ? -1 : 1;
		}
		// Only when o2 is of o1's class does compareTo run; mixed types compare by text.
		if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
			try {
				return ((Comparable) o1).compareTo(o2);
			} catch (RuntimeException e) {
				// values that cannot be compared (e.g. other units): by text
			}
		}
		// Text order is by char code: "10" sorts before "9".
		return o1.toString().compareTo(o2.toString());
	}

	/**
	 * Sorts the table when a header of it is clicked.
	 */
	public void addTableHeaderMouseListener(final JTable table) {
		table.setColumnSelectionAllowed(false);
		JTableHeader header = table.getTableHeader();
		if (header == null) {
			return;
		}
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = table.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// A click past the last column gives -1; second clicks of a double click are
				// ignored, so they do not toggle again.
				if (viewColumn < 0 || e.getClickCount() != 1) {
					return;
				}
				// Sorting uses model columns, so clicks stay right after columns are moved.
				int column = table.convertColumnIndexToModel(viewColumn);
				boolean asc;
				if (e.isShiftDown()) {
					asc = false;
				} else {
					// A plain click on the sorted column reverses it; on another column it starts
					// ascending.
					asc = column == sortingColumn ? !ascending : true;
				}
				sortByColumn(column, asc);
			}
		});
	}

	public int getRowCount() {
		return indexes.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		// All reads and writes map view rows to model rows through indexes.
		return model.getValueAt(indexes[row], column);
	}

	/**
	 * @return the row of the model shown at the row of this sorted view
	 */
	public int getModelRow(int row) {
		return indexes[row];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(indexes[row], column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, indexes[row], column);
	}
}
