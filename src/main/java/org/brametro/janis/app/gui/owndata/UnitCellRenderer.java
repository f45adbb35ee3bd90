package org.brametro.janis.app.gui.owndata;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.brametro.math.units.Unit;

/**
 * Shows the unit of a column of pasted data by its symbol; a missing unit shows "(unit?)" in
 * red, since a used column needs one.
 */
@SuppressWarnings("serial")
public class UnitCellRenderer extends DefaultTableCellRenderer {

	public UnitCellRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String text;
		if (value instanceof Unit) {
			Unit unit = (Unit) value;
			text = unit.isDimensionLess() ? "(no dimension)" : unit.getSymbol();
		}
		else if (value == null) {
			text = "(unit?)";
		}
		else {
			text = value.toString();
		}
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		setHorizontalAlignment(SwingConstants.CENTER);
		if (value == null) {
			setForeground(Color.RED);
		}
		else if (!isSelected) {
			setForeground(table.getForeground());
		}
		setToolTipText(value instanceof Unit ? ((Unit) value).getName() : "Double-click to set the unit");
		return this;
	}
}
