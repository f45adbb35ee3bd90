package org.brametro.janis.app.gui.owndata;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.brametro.janis.data.Variable;

/**
 * Shows a {@link Variable} with its symbol and name ("E - Incident energy"); null is "(none)".
 */
@SuppressWarnings("serial")
public class VariableListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		return super.getListCellRendererComponent(list, toText(value), index, isSelected, cellHasFocus);
	}

	static String toText(Object value) {
		if (value == null) {
			return "(none)";
		}
		if (value instanceof Variable) {
			Variable variable = (Variable) value;
			if (variable.getSymbol().equals(variable.getName())) {
				return variable.getSymbol();
			}
			return variable.getSymbol() + " - " + variable.getName();
		}
		return value.toString();
	}
}
