/*
 * Renders a header cell as a JList with one row per line of the header text, taking its colours
 * and font from the table's header when there is one.
 */
package org.brametro.tools.table;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table header on several lines: the header text is cut at its line breaks.
 */
public class MultilineHeaderRenderer extends JList<String> implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public MultilineHeaderRenderer() {
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		ListCellRenderer<? super String> renderer = getCellRenderer();
		// Centres the lines when the list's cell renderer is a JLabel, as the default list
		// renderer is.
		if (renderer instanceof javax.swing.JLabel) {
			((javax.swing.JLabel) renderer).setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		String text = value == null ? "" : value.toString();
		// split drops trailing empty strings, so "Speed\nkm/h\n" gives two rows; null gives a
		// single empty row.
		setListData(text.split("\n"));
		return this;
	}
}
