package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.data.Code;
import org.brametro.tools.ColorToolbox;

/**
 * Renders codes in tables, lists and combo boxes, with their table or their list string and
 * tooltip; codes rarely used are drawn in a lighter colour. Other values are shown as they are.
 */
public class CodeRenderer implements TableCellRenderer, ListCellRenderer {

	/** true to show the table strings of the codes, false their list strings */
	private final boolean tableStrings;

	private final DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
	/**
	 * Each delegate returns itself as the component, so one label is reused for every cell or row.
	 */
	private final DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();

	public CodeRenderer(boolean tableStrings) {
		this.tableStrings = tableStrings;
	}

	/**
	 * @return the text of the value
	 */
	String getText(Object value) {
		// Null shows as empty text with no tooltip.
		if (value == null) {
			return "";
		}
		if (value instanceof Code) {
			Code code = (Code) value;
			return tableStrings ? code.getTableString() : code.getListString();
		}
		return value.toString();
	}

	private String getTooltip(Object value) {
		if (value instanceof Code) {
			Code code = (Code) value;
			return tableStrings ? code.getTableTooltip() : code.getListTooltip();
		}
		return null;
	}

	private void paintRarelyUsed(JLabel label, Object value, Color background) {
		if ((value instanceof Code) && ((Code) value).isRarelyUsed()) {
			// Runs after the delegate has set the normal colours, so the blend starts from the
			// selected or unselected foreground and the cell's background.
			label.setForeground(ColorToolbox.rgbGradient(0.0, label.getForeground(), 1.0, background, 0.5));
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Both colours are reset for every cell. paintRarelyUsed lightens the shared label's
		// foreground, and that change would otherwise carry over to the next cells.
		tableRenderer.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		tableRenderer.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		JLabel label = (JLabel) tableRenderer.getTableCellRendererComponent(table, getText(value), isSelected, hasFocus,
				row, column);
		label.setToolTipText(getTooltip(value));
		paintRarelyUsed(label, value, label.getBackground());
		return label;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel label = (JLabel) listRenderer.getListCellRendererComponent(list, getText(value), index, isSelected,
				cellHasFocus);
		label.setToolTipText(getTooltip(value));
		paintRarelyUsed(label, value, label.getBackground());
		return label;
	}
}
