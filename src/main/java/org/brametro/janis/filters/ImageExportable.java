package org.brametro.janis.filters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Something drawn as an image when exported.
 */
public interface ImageExportable extends Exportable {

	/**
	 * @return true if it can be drawn at any size, false if it is drawn at its preferred size
	 *         only (and scaled)
	 */
	public boolean canFitExportDimension();

	/**
	 * @return the colour of the margins left around the drawing when its aspect ratio is kept
	 */
	public Color getExportMarginColor();

	/**
	 * @return the size it is drawn at by default
	 */
	public Dimension getPreferredExportDimension();

	/**
	 * Draws it in the rectangle (0,0)-(dimension).
	 */
	public void imageRender(Graphics2D g2d, Dimension dimension);
}
