/*
 * Renders a DisplayedData table cell as side-by-side colour stripes, one per valid plot layer, and
 * draws a centred "T" when table data is present. getTableCellRendererComponent fills
 * backgroundColorsList and the text, then returns this same label. paintComponent later reads that
 * list, so each paint depends on the preceding configure call for the same cell. A null value, or
 * one with neither plot nor table data, gets a fresh blank opaque label in the table's current
 * background colour instead.
 */
package org.brametro.janis.app.gui.renderer.selectiontree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.ui.renderer.DisplayedData;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.tools.ColorToolbox;

public class DisplayedDataRenderer extends JLabel implements TableCellRenderer {

	/**
	 * Each border is built once, from the colours of the first table that needs it, and is reused
	 * for all later cells.
	 */
	private Border unselectedBorder = null;
	private Border selectedBorder = null;
	private boolean isBordered = true;
	private List<Color> backgroundColorsList = null;

	public DisplayedDataRenderer(boolean isBordered) {
		this.isBordered = isBordered;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		DisplayedData displayedData = (DisplayedData) value;
		Color tableBackgroundColor;
		if (isSelected) {
			tableBackgroundColor = table.getSelectionBackground();
		} else {
			tableBackgroundColor = table.getBackground();
		}
		if (displayedData == null) {
			JLabel result = new JLabel("");
			result.setOpaque(true);
			result.setBackground(tableBackgroundColor);
			return result;
		}
		if (displayedData.getPlotData() == null && displayedData.getTableData() == null) {
			JLabel result = new JLabel("");
			result.setOpaque(true);
			result.setBackground(tableBackgroundColor);
			return result;
		}
		// The list starts with the cell background, but plot data replaces it with only the valid
		// layers' colours. A table-only cell paints one full-width background stripe, while a plot
		// with 3 valid layers out of 5 paints 3 stripes.
		backgroundColorsList = new ArrayList<Color>();
		backgroundColorsList.add(tableBackgroundColor);
		if (displayedData.getPlotData() != null) {
			int nbLayers = displayedData.getPlotData().getLayersCount();
			backgroundColorsList = new ArrayList<Color>();
			for (int i = 0; i < nbLayers; i++) {
				if (displayedData.getPlotData().getPlotDataLayer(i).isValid()) {
					PlotProperty plotProperty = displayedData.getPlotData().getPlotDataLayer(i).getPlotProperty();
					backgroundColorsList.add(plotProperty.getColor());
				}
			}
		}
		if (displayedData.getTableData() != null) {
			// The letter colour is derived from the cell background so the "T" stays readable on
			// both selected and unselected rows.
			setForeground(ColorToolbox.getContrastColor(tableBackgroundColor));
			setText("T");
			setHorizontalAlignment(JLabel.CENTER);
		} else {
			setText("");
		}
		// With isBordered false the border is never set here, so the label keeps whatever border
		// it already has.
		if (isBordered) {
			if (isSelected) {
				if (selectedBorder == null) {
					// The matte border is 2 pixels top and bottom and 5 pixels left and right.
					// Through getInsets() it shrinks the area that paintComponent fills with
					// stripes.
					selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
				}
				setBorder(selectedBorder);
			} else {
				if (unselectedBorder == null) {
					unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
				}
				setBorder(unselectedBorder);
			}
		}
		return this;
	}

	/**
	 * Worked example: width 100 with 5-pixel side insets gives a drawing width of 89. With 3
	 * colours, partWidth is about 29.67, so stripes start at x = 5, 35 and 65. Each is 89/3+1 = 30
	 * pixels wide, and the extra pixel overlaps the next stripe so rounding leaves no gaps.
	 * super.paintComponent runs last so the text is drawn on top of the stripes.
	 */
	public void paintComponent(Graphics g) {
		Dimension dim = getSize();
		Insets insets = getInsets();
		Rectangle drawingArea = new Rectangle(insets.left, insets.top, dim.width - insets.right - insets.left - 1, dim.height
				- insets.bottom - insets.top - 1);
		int nbParts = backgroundColorsList.size();
		double partWidth = drawingArea.width / (double) nbParts;
		int i = 0;
		for (Color c : backgroundColorsList) {
			g.setColor(c);
			g.fillRect(drawingArea.x + (int) Math.ceil(partWidth * i), drawingArea.y, drawingArea.width / nbParts + 1,
					drawingArea.height + 1);
			i++;
		}
		super.paintComponent(g);
	}
}
