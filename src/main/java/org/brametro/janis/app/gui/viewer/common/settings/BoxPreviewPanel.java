/*
 * Paints a preview swatch: the area inside the insets is filled with the viewport background
 * color, and a rectangle inset by a fixed margin is filled with an optional color and outlined
 * with a stroke and color. Each setter stores its value and calls repaint, so the next paint shows
 * the change.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Shows a shaded rectangle with a border and a color
 */
public class BoxPreviewPanel extends JPanel {

	private Stroke borderStroke = new BasicStroke();
	private Color borderColor = Color.black;
	/**
	 * Null leaves the rectangle unfilled, so the background color shows through it.
	 */
	private Color areaFill = null;

	// band between outside and border
	private static final int margin = 12;

	private final Color backgroundColor = UIManager.getColor("Viewport.background");

	@Override
	public Dimension getMinimumSize() {
		Insets insets = getInsets();
		// With no insets this is 36 by 36, which leaves a 12-pixel rectangle after the margin on
		// each side.
		int w = 3 * margin + insets.left + insets.right;
		int h = 3 * margin + insets.top + insets.bottom;
		return new Dimension(w, h);
	}

	@Override
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		// With no insets this is 72 by 48, which leaves a 48 by 24 rectangle inside the margins.
		int w = 6 * margin + insets.left + insets.right;
		int h = 4 * margin + insets.top + insets.bottom;
		return new Dimension(w, h);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Dimension dim = getSize();
		Insets insets = getInsets();
		Rectangle r = new Rectangle(insets.left, insets.top, dim.width - insets.left - insets.right, dim.height - insets.top - insets.bottom);
		g.setColor(backgroundColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		// For a 100 by 60 panel without insets, the rectangle becomes x 12, y 12, 76 by 36.
		r.grow(-margin, -margin);

		if (areaFill != null) {
			g.setColor(areaFill);
			g.fillRect(r.x, r.y, r.width, r.height);
		}

		// Setting the stroke needs Graphics2D, so no border is drawn on a plain Graphics or when
		// the stroke is null.
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			if (borderStroke != null) {
				g2d.setColor(borderColor);
				g2d.setStroke(borderStroke);
				g2d.drawRect(r.x, r.y, r.width, r.height);

			}
		}
	}

	public void setAreaFill(Color areaFill) {
		this.areaFill = areaFill;
		repaint();
	}

	public void setBorderStroke(Stroke borderStroke) {
		this.borderStroke = borderStroke;
		repaint();
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		repaint();
	}

	public Color getAreaFill() {
		return areaFill;
	}

	public Stroke getBorderStroke() {
		return borderStroke;
	}

}
