package org.brametro.tools.table;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a button in a table cell, labelled with the value; a null value shows an empty cell.
 */
public class ButtonRenderer extends JButton implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned for null values, so those cells show no button.
	 */
	private final JLabel empty = new JLabel();

	public ButtonRenderer() {
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (value == null) {
			// Opaque so the background shows and selected rows stay highlighted.
			empty.setOpaque(true);
			empty.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return empty;
		}
		setText(value.toString());
		return this;
	}
}
