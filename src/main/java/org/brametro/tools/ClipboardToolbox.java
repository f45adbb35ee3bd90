package org.brametro.tools;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

/**
 * Copies tables to the system clipboard as tab separated text, with a renderer per class of cell
 * value (as JTable does for the screen).
 */
public class ClipboardToolbox {

	private final Map<Class<?>, ClipboardRenderer> renderers = new HashMap<Class<?>, ClipboardRenderer>();

	/**
	 * Sets the renderer of the cells whose column class is the given one (or a subclass of it).
	 */
	public void setupClassRenderer(Class<?> clazz, ClipboardRenderer renderer) {
		renderers.put(clazz, renderer);
	}

	/**
	 * Puts the table into the system clipboard: the column names on the first line, then one line
	 * per row (the selected rows when there is a selection), cells separated by tabs.
	 */
	public void setSystemClipboardTable(JTable table) {
		StringSelection selection = new StringSelection(tableToString(table));
		// The selection is also its own clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/**
	 * The text {@link #setSystemClipboardTable(JTable)} puts into the clipboard.
	 */
	private String tableToString(JTable table) {
		StringBuilder sb = new StringBuilder();
		int nbColumns = table.getColumnCount();
		for (int col = 0; col < nbColumns; col++) {
			if (col > 0) {
				sb.append('\t');
			}
			sb.append(table.getColumnName(col).replace('\n', ' '));
		}
		sb.append('\n');
		// View indices, as getValueAt expects, so the rows come out in the sorted order shown on
		// screen.
		int[] rows = table.getSelectedRows();
		// With no selection the whole table is copied.
		if (rows.length == 0) {
			rows = new int[table.getRowCount()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
		}
		for (int row : rows) {
			for (int col = 0; col < nbColumns; col++) {
				if (col > 0) {
					sb.append('\t');
				}
				Object value = table.getValueAt(row, col);
				// The renderer follows the column class, not the class of each value, and it also
				// receives null values.
				ClipboardRenderer r = findRenderer(table.getColumnClass(col));
				String s;
				if (r != null) {
					s = r.getClipboardStr(value);
				} else {
					// Without a renderer, null is written as an empty cell.
					s = value == null ? "" : String.valueOf(value);
				}
				// Tabs and line breaks inside a cell would shift columns or split the row, so they
				// become spaces.
				sb.append(s.replace('\t', ' ').replace('\n', ' '));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private ClipboardRenderer findRenderer(Class<?> clazz) {
		// The nearest class wins. At each level only the directly declared interfaces are checked,
		// not the interfaces they extend.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			ClipboardRenderer r = renderers.get(c);
			if (r != null) {
				return r;
			}
			for (Class<?> i : c.getInterfaces()) {
				r = renderers.get(i);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
