package org.brametro.janis.filters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Options shared by the image formats: the size of the image and whether the drawing keeps its
 * aspect ratio (the rest is filled with the margin colour of the exportable).
 */
abstract class ImageExportParameters extends ExportParameters<ImageExportable> {

	/**
	 * Null means the preferred size of the exportable is used.
	 */
	private Dimension targetDimension = null;
	private boolean keepAspectRatio = true;

	public void setTargetDimension(Dimension targetDimension) {
		this.targetDimension = targetDimension;
	}

	public void setKeepAspectRatio(boolean keepAspectRatio) {
		this.keepAspectRatio = keepAspectRatio;
	}

	/**
	 * @return the size of the image: the target one, else the preferred one of the exportable
	 */
	protected Dimension getOutputDimension(ImageExportable exportable) {
		Dimension d = (targetDimension != null) ? targetDimension : exportable.getPreferredExportDimension();
		// Each side is at least 1, so the image can be created and the scale factors never divide
		// by zero.
		return new Dimension(Math.max(1, d.width), Math.max(1, d.height));
	}

	/**
	 * Draws the exportable in (0,0)-(target): at the target size when it can fit any size, else
	 * its preferred size scaled; keeping its aspect ratio if asked, centred in margins.
	 */
	protected void render(ImageExportable exportable, Graphics2D g, Dimension target) {
		Dimension pref = exportable.getPreferredExportDimension();
		// A missing or empty preferred size falls back to the target, which gives a scale of 1.
		if (pref == null || pref.width <= 0 || pref.height <= 0) {
			pref = target;
		}
		// Margins are filled before drawing; without a colour the area outside the drawing is left
		// as it is.
		Color margin = exportable.getExportMarginColor();
		if (margin != null) {
			g.setColor(margin);
			g.fillRect(0, 0, target.width, target.height);
		}
		// Example: target 400x200, preferred 100x100 gives sx 4 and sy 2; keeping the ratio makes
		// both 2, a 200x200 drawing centred 100 pixels from the left.
		double sx = (double) target.width / pref.width;
		double sy = (double) target.height / pref.height;
		if (keepAspectRatio) {
			sx = Math.min(sx, sy);
			sy = sx;
		}
		// A child graphics, so the translate and scale below do not leak into the caller's
		// graphics; it is disposed in every case.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (exportable.canFitExportDimension()) {
				if (!keepAspectRatio) {
					// Without keeping the ratio, a fitting exportable fills the whole target.
					exportable.imageRender(g2, target);
				} else {
					int w = (int) Math.round(pref.width * sx);
					int h = (int) Math.round(pref.height * sy);
					// Integer halves of the spare width and height centre the drawing.
					g2.translate((target.width - w) / 2, (target.height - h) / 2);
					exportable.imageRender(g2, new Dimension(w, h));
				}
			} else {
				// An exportable that cannot fit is drawn at its preferred size through a scaled
				// graphics.
				g2.translate((target.width - pref.width * sx) / 2, (target.height - pref.height * sy) / 2);
				g2.scale(sx, sy);
				exportable.imageRender(g2, pref);
			}
		} finally {
			g2.dispose();
		}
	}
}
