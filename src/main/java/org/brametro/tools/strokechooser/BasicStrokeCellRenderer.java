/*
 * Draws a stroke sample for JTable and JList cells with one shared component. Each
 * get...CellRendererComponent call stores the cell's stroke and colours, and paintComponent then
 * draws with them. A value that is not a BasicStroke is drawn as the text "none".
 */
package org.brametro.tools.strokechooser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a stroke as a line drawn with it, in tables and lists; no stroke (null) shows "none".
 */
public class BasicStrokeCellRenderer extends JComponent implements TableCellRenderer, ListCellRenderer<Object> {

	private static final long serialVersionUID = 1L;

	private BasicStroke stroke;
	private Color lineColor = Color.black;

	public BasicStrokeCellRenderer() {
		setOpaque(true);
		setPreferredSize(new Dimension(60, 16));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Any value that is not a stroke, whether null or a string such as JStrokeChooser's "none"
		// entry, is treated as no stroke.
		stroke = value instanceof BasicStroke ? (BasicStroke) value : null;
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		lineColor = isSelected ? table.getSelectionForeground() : table.getForeground();
		return this;
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		stroke = value instanceof BasicStroke ? (BasicStroke) value : null;
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		lineColor = isSelected ? list.getSelectionForeground() : list.getForeground();
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Paints on a copy of the graphics so the stroke, colour and antialiasing set here do not
		// carry over to the caller's later painting. The finally block disposes of the copy even
		// if drawing throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setColor(lineColor);
			if (stroke == null) {
				g2.drawString("none", 4, getHeight() - 4);
			} else {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setStroke(stroke);
				int y = getHeight() / 2;
				// The line runs at mid-height with a 4-pixel margin at each end; at the preferred
				// 60 by 16 size it goes from x 4 to x 56 at y 8.
				g2.drawLine(4, y, getWidth() - 4, y);
			}
		} finally {
			g2.dispose();
		}
	}
}
