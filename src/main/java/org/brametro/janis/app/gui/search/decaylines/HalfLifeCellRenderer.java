/*
 * Draws each half-life bound as one opaque label that is reused for every cell of a combo-box list
 * or a table. Both renderer methods cast the value to HalfLifeBound and, unless the cell is
 * selected, paint the bound's color behind contrasting text. The text is always the bound's value
 * as formatted time.
 */
package org.brametro.janis.app.gui.search.decaylines;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.database.endf.HalfLifeBound;
import org.brametro.tools.ColorToolbox;
import org.brametro.tools.TimeToolbox;

/**
 * Renders half-life bounds in combo-boxes and tables.
 */
public class HalfLifeCellRenderer extends JLabel implements TableCellRenderer, ListCellRenderer {

	private static Color[] colors = {};

	static {
		int nbColors = HalfLifeBound.getBoundsNumber();
		colors = new Color[nbColors];
		for (int i = 0; i < nbColors; i++)
			colors[i] = new Color(i * (255 / nbColors), 0, 0);
	}

	public HalfLifeCellRenderer() {
		super();
		// A JLabel is transparent by default, so without this the background set for each cell
		// would not be painted.
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		HalfLifeBound hlb = (HalfLifeBound) value;
		Color backgroundColor = hlb.getColor();
		if (!isSelected) {
			setBackground(backgroundColor);
			setForeground(ColorToolbox.getContrastColor(backgroundColor));
		} else {
			// A selected cell uses the list's selection colors, which hides the bound's own color.
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		setText(TimeToolbox.getFormattedTime(hlb.getValue()));

		// The same label is returned for every cell, so each call must set background, foreground
		// and text again.
		return this;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		HalfLifeBound hlb = (HalfLifeBound) value;
		// The table path looks the color up from the value, where the list path asks the bound
		// itself.
		Color backgroundColor = HalfLifeBound.getColor(hlb.getValue());
		if (!isSelected) {
			setBackground(backgroundColor);
			setForeground(ColorToolbox.getContrastColor(backgroundColor));
		} else {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		}
		setText(TimeToolbox.getFormattedTime(hlb.getValue()));

		return this;
	}

}
