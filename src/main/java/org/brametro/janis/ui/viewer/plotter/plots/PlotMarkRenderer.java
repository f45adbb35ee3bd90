/*
 * Draws a PlotMark centered in a table cell. getTableCellRendererComponent stores the cell's value
 * and the table's colors, which depend on selection, on this one component, and paintComponent
 * then paints with them. One instance serves every cell, so the stored mark only holds for the
 * paint that follows the call.
 */
package org.brametro.janis.ui.viewer.plotter.plots;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.view.plot.PlotMark;

/**
 * Table cell renderer showing a PlotMark drawn in the middle of the cell (empty cell for null).
 */
public class PlotMarkRenderer extends JComponent implements TableCellRenderer {

    public static final long serialVersionUID = 5350643909130537284L;

    private PlotMark plotMark;

    public PlotMarkRenderer() {
        // Opaque, so paintComponent fills the background itself before drawing the mark.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // The cell value must be a PlotMark or null; any other type throws ClassCastException
        // here.
        plotMark = (PlotMark) value;
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setToolTipText(plotMark == null ? null : plotMark.toString());
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color old = g.getColor();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (plotMark != null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(getForeground());
            plotMark.draw(g2d, getWidth() / 2f, getHeight() / 2f);
        }
        // Only the color is put back; the antialiasing hint set above stays on the Graphics.
        g.setColor(old);
    }
}
