/*
 * Paints a Color value as a swatch for JTable and JList cells, one label serving both; any other
 * value, null included, shows "none" in the table's or list's own colours.
 */
package org.brametro.tools.colorchooser;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a colour as a filled cell, in tables and lists; no colour (null) shows "none".
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer, ListCellRenderer<Object> {

	private static final long serialVersionUID = 1L;

	public ColorCellRenderer() {
		setOpaque(true);
		setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		render(value, isSelected, table.getSelectionBackground(), table.getBackground(), table.getForeground());
		return this;
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		render(value, isSelected, list.getSelectionBackground(), list.getBackground(), list.getForeground());
		return this;
	}

	/**
	 * The one label serves every cell, so each branch sets background, text and tooltip; otherwise
	 * the previous cell's values would remain. Color(255, 128, 0) gives the tooltip "RGB 255, 128,
	 * 0".
	 */
	private void render(Object value, boolean isSelected, Color selectionBackground, Color background, Color foreground) {
		if (value instanceof Color) {
			Color c = (Color) value;
			setBackground(c);
			setText("");
			setToolTipText("RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
		} else {
			setBackground(background);
			setForeground(foreground);
			setText("none");
			setToolTipText(null);
		}
		// The background already carries the colour, so selection is shown as a 2-pixel border in
		// the selection colour; the empty 2-pixel border keeps every cell the same size.
		setBorder(isSelected ? BorderFactory.createMatteBorder(2, 2, 2, 2, selectionBackground)
				: BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}
}
