package org.brametro.janis.app.gui.viewer.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.Printing;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.plotter.AbstractGraphicsPainter.BoxArea;
import org.brametro.janis.view.plot.Scale;

/**
 * Base of the viewers drawn with x and y axes (plot, map): the same drawing on screen, printed and
 * exported, and the mouse and keyboard zooming and scrolling the axes.
 */
public abstract class AbstractAxesViewer extends JPanel implements Viewer, Printable, ImageExportable,
		ViewerMouseKeyboardHandler.Target {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(AbstractAxesViewer.class);

	/**
	 * What the mouse needs of a drawing: the plot area and the transforms of the axes.
	 */
	protected static class Geometry {
		private final BoxArea plotArea;
		private final Scale.Transform xTransform;
		private final Scale.Transform yTransform;

		public Geometry(BoxArea plotArea, Scale.Transform xTransform, Scale.Transform yTransform) {
			this.plotArea = plotArea;
			this.xTransform = xTransform;
			this.yTransform = yTransform;
		}
	}

	/** what is drawn, for the error message ("plot", "map") */
	private final String drawingName;

	private final ViewerMouseKeyboardHandler mouseKeyboardHandler;

	/** geometry of the last drawing on screen, null before */
	private Geometry lastGeometry = null;

	/** error of the last drawing, null if none */
	private String lastError = null;

	protected AbstractAxesViewer(String name, String drawingName, Dimension preferredSize) {
		super();
		this.drawingName = drawingName;
		setName(name);
		setBackground(Color.white);
		setPreferredSize(preferredSize);
		// The handler gets this viewer twice: as the component and as the Target.
		mouseKeyboardHandler = new ViewerMouseKeyboardHandler(this, this);
	}

	public ViewerMouseKeyboardHandler getMouseKeyboardHandler() {
		return mouseKeyboardHandler;
	}

	/**
	 * Draws the viewer in the area.
	 *
	 * @return the geometry of the drawing
	 */
	protected abstract Geometry draw(Graphics2D g2, Rectangle area) throws Exception;

	/**
	 * @return the settings of the box around the whole drawing
	 */
	protected abstract BoxSettings getPageBox();

	// ---- mouse and keyboard ------------------------------------------------------------------

	public Rectangle getPlotArea() {
		// Null until a screen drawing succeeds, and null again after one fails, so callers must
		// accept null.
		return (lastGeometry == null || lastGeometry.plotArea == null) ? null
				: lastGeometry.plotArea.getInnerRectangle();
	}

	public Scale.Transform getXTransform() {
		return (lastGeometry == null) ? null : lastGeometry.xTransform;
	}

	public Scale.Transform getYTransform() {
		return (lastGeometry == null) ? null : lastGeometry.yTransform;
	}

	// ---- drawing -------------------------------------------------------------------------------

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		try {
			// Only screen drawings set the geometry. Printing and export draw at other sizes and
			// leave it alone.
			lastGeometry = draw(g2, new Rectangle(0, 0, getWidth(), getHeight()));
			lastError = null;
		} catch (Throwable t) {
			lastGeometry = null;
			// reported once, not at each repaint
			if (lastError == null) {
				logger.error("paintComponent", t);
			}
			// String.valueOf turns a null message into "null", so lastError is never null after a
			// failure and the next failing repaint is not logged again. A successful drawing
			// resets it.
			lastError = String.valueOf(t.getMessage());
			g2.setColor(Color.red);
			g2.drawString("Cannot draw the " + drawingName + " : " + lastError, 10, 20);
		}
		// The overlay is drawn even when the drawing failed.
		mouseKeyboardHandler.paintOverlay(g2);
	}

	// ---- printing ------------------------------------------------------------------------------

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// There is a single page: only index 0 exists.
		if (pageIndex >= 1) {
			return NO_SUCH_PAGE;
		}
		try {
			Graphics2D g2 = Printing.getGraphics2D(graphics, pageFormat);
			// The imageable area is truncated to whole units.
			Rectangle area = new Rectangle((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
					(int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
			draw(g2, area);
			return PAGE_EXISTS;
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
			// A failed drawing is reported and ends the job with no page.
			return NO_SUCH_PAGE;
		} finally {
			// the screen drawing gets its own size back
			repaint();
		}
	}

	// ---- image export --------------------------------------------------------------------------

	public boolean canFitExportDimension() {
		return true;
	}

	public Color getExportMarginColor() {
		Color fill = getPageBox().getBackground().getFill();
		// A box with no fill gives white margins.
		return (fill == null) ? Color.white : fill;
	}

	public Dimension getPreferredExportDimension() {
		// Exports default to the on-screen size.
		return getSize();
	}

	public void imageRender(Graphics2D g2d, Dimension dimension) {
		try {
			draw(g2d, new Rectangle(0, 0, dimension.width, dimension.height));
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		} finally {
			repaint();
		}
	}
}
