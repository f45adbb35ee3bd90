package org.brametro.janis.app.gui.owndata;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the cells of pasted data: right-aligned; a text that is not a number is shown in
 * red, so the user sees at once which cells the chosen separators split wrongly.
 */
@SuppressWarnings("serial")
public class NumericCellRenderer extends DefaultTableCellRenderer {

	private static final Color NOT_A_NUMBER = Color.RED;

	public NumericCellRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value == null ? "" : value, isSelected, hasFocus, row, column);
		setHorizontalAlignment(SwingConstants.RIGHT);
		if (value instanceof String && !isNumber((String) value)) {
			setForeground(NOT_A_NUMBER);
		}
		else if (!isSelected) {
			setForeground(table.getForeground());
		}
		return this;
	}

	/**
	 * Whether a text reads as a number; ENDF-like numbers without the E ("1.5-3") count too.
	 */
	static boolean isNumber(String text) {
		String s = text.trim();
		if (s.length() == 0) {
			return true;
		}
		try {
			Double.parseDouble(s);
			return true;
		}
		catch (NumberFormatException e) {
			int sign = Math.max(s.lastIndexOf('-'), s.lastIndexOf('+'));
			if (sign > 0 && Character.isDigit(s.charAt(sign - 1))) {
				try {
					Double.parseDouble(s.substring(0, sign) + "E" + s.substring(sign));
					return true;
				}
				catch (NumberFormatException e2) {
					return false;
				}
			}
			return false;
		}
	}
}
