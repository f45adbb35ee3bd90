/*
 * Sizes table columns to their content. Each column starts from the width of its rendered header,
 * widens to its widest rendered cell, then adds a fixed margin.
 */
package org.brametro.tools;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table helpers.
 */
public final class JTableToolbox {

	private static final int MARGIN = 6;

	private JTableToolbox() {
	}

	/**
	 * Sets the width of every column to the widest of its header and cells.
	 */
	public static void sizeAllColumnsWidthToFit(JTable table) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			int width = 0;
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			// A column without its own header renderer uses the table header's default one; with
			// no header at all, the width starts at 0.
			if (headerRenderer == null && table.getTableHeader() != null) {
				headerRenderer = table.getTableHeader().getDefaultRenderer();
			}
			if (headerRenderer != null) {
				Component c = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false,
						-1, col);
				width = c.getPreferredSize().width;
			}
			for (int row = 0; row < table.getRowCount(); row++) {
				TableCellRenderer r = table.getCellRenderer(row, col);
				// prepareRenderer fills the renderer component with this cell's value, so its
				// preferred width fits that value.
				Component c = table.prepareRenderer(r, row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}
			width += MARGIN;
			column.setPreferredWidth(width);
			column.setWidth(width);
		}
	}
}
