package org.brametro.janis.app.gui.owndata;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.format.own.filters.OwnDataColumnType;

/**
 * Shows the type and the variable of a column of pasted data as the button that
 * {@link ColumnDefinitionTypeAndVariableCellEditor} displays while editing, so the cell looks
 * the same before and during the edit.
 */
public class ColumnDefinitionTypeAndVariableCellRenderer implements TableCellRenderer {

	/**
	 * One button is reused for every cell, so each call sets its text, enabled state and tooltip
	 * again; otherwise the values of the previously drawn cell would carry over.
	 */
	private final JButton button;

	public ColumnDefinitionTypeAndVariableCellRenderer() {
		button = new JButton();
		button.setBorderPainted(false);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		button.setText(toText(value));
		button.setEnabled(table.isEnabled());
		if (value instanceof ColumnDefinitionTypeAndVariable) {
			ColumnDefinitionTypeAndVariable typeAndVariable = (ColumnDefinitionTypeAndVariable) value;
			button.setToolTipText(typeAndVariable.getType() == OwnDataColumnType.UNASSIGNED ? "Column not used"
					: "Click to change the column type and variable");
		}
		else {
			button.setToolTipText(null);
		}
		return button;
	}

	/**
	 * "Value E", "Error (+/-) Y", or "Unassigned" when the column is not used.
	 */
	static String toText(Object value) {
		if (!(value instanceof ColumnDefinitionTypeAndVariable)) {
			// A null value renders as an empty cell.
			return value == null ? "" : value.toString();
		}
		ColumnDefinitionTypeAndVariable typeAndVariable = (ColumnDefinitionTypeAndVariable) value;
		// A null variable is shown like an unassigned column: the type alone, with no symbol.
		if (typeAndVariable.getType() == OwnDataColumnType.UNASSIGNED || typeAndVariable.getVariable() == null) {
			return typeAndVariable.getType().toString();
		}
		return typeAndVariable.getType().toString() + " " + typeAndVariable.getVariable().getSymbol();
	}
}
