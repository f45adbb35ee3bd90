package org.brametro.janis.app.gui.search;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchResult;

/**
 * Sorted view of the search results: a click on a column header sorts on that column, a second
 * click reverses the order.
 */
public class SearchesResultsSorter extends AbstractTableModel implements SearchTableModel, TableModelListener {
	public static final long serialVersionUID = 5350643909130537284L;

	private final SearchesResultsTableModel model;

	/** model row of each view row */
	private final List<Integer> indexes = new ArrayList<Integer>();

	private int sortColumn = -1;
	private boolean ascending = true;

	public SearchesResultsSorter(SearchesResultsTableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reallocateIndexes();
	}

	private void reallocateIndexes() {
		indexes.clear();
		for (int i = 0; i < model.getRowCount(); i++) {
			indexes.add(i);
		}
	}

	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		sort();
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Sorts on a column (ascending first, then reversed at each new call on the same column).
	 */
	public void sortByColumn(int column) {
		if (column == sortColumn) {
			ascending = !ascending;
		} else {
			sortColumn = column;
			ascending = true;
		}
		sort();
		fireTableDataChanged();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sort() {
		if (sortColumn < 0) {
			return;
		}
		final int column = sortColumn;
		Comparator<Integer> comparator = new Comparator<Integer>() {
			public int compare(Integer r1, Integer r2) {
				Object v1 = model.getValueAt(r1, column);
				Object v2 = model.getValueAt(r2, column);
				if (v1 == null) {
					return (v2 == null) ? 0 : -1;
				}
				if (v2 == null) {
					return 1;
				}
				if ((v1 instanceof Comparable) && v1.getClass().isInstance(v2)) {
					try {
						return ((Comparable) v1).compareTo(v2);
					} catch (ClassCastException e) {
						// compared as strings below
					}
				}
				return v1.toString().compareTo(v2.toString());
			}
		};
		Collections.sort(indexes, ascending ? comparator : Collections.reverseOrder(comparator));
	}

	/**
	 * Sorts when a header of the table is clicked.
	 */
	public void addTableHeaderMouseListener(final JTable table) {
		final JTableHeader header = table.getTableHeader();
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int viewColumn = header.columnAtPoint(e.getPoint());
				if (viewColumn < 0) {
					return;
				}
				int column = table.convertColumnIndexToModel(viewColumn);
				if ((e.getClickCount() == 1) && (column >= 0)) {
					sortByColumn(column);
				}
			}
		});
	}

	public int getRowCount() {
		return indexes.size();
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
		return model.getValueAt(indexes.get(row), column);
	}

	public SearchResult getSearchResult(int row) {
		return model.getSearchResult(indexes.get(row));
	}

	public SearchOpenObject getOpenObject(int row) {
		return model.getOpenObject(indexes.get(row));
	}
}
