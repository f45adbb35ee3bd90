package org.brametro.janis.app.gui.viewer.common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/**
 * Mouse and keyboard on a viewer with x and y axes (plot, map):
 * <ul>
 * <li>dragging with the left button draws a rectangle, the axes are zoomed on it;</li>
 * <li>the wheel zooms in and out around the pointer;</li>
 * <li>the arrows scroll the axes, PageUp/PageDown zoom, Backspace goes back to the previous
 * ranges, Home goes back to automatic ranges.</li>
 * </ul>
 * What each gesture does can be switched off.
 */
public class ViewerMouseKeyboardHandler implements MouseListener, MouseMotionListener, MouseWheelListener,
		KeyListener {

	/**
	 * The viewer the handler works on.
	 */
	public interface Target {
		/** @return the area of the plot in the component, null when nothing is drawn */
		Rectangle getPlotArea();

		/** @return the x transform of the last drawing, null when nothing is drawn */
		Scale.Transform getXTransform();

		/** @return the y transform of the last drawing, null when nothing is drawn */
		Scale.Transform getYTransform();

		ScaleType getXScaleType();

		ValueRange getXRange();

		ScaleType getYScaleType();

		ValueRange getYRange();

		/** sets both ranges (undoable) */
		void setXYRanges(ValueRange xRange, ValueRange yRange);

		/**
		 * The proportion is a signed part of the range: the arrow keys pass plus or minus
		 * scrollProportion.
		 */
		void scrollXScale(double proportion);

		void scrollYScale(double proportion);

		/** goes back to the previous ranges */
		void popOldScales();

		/** goes back to automatic ranges */
		void autoRanges();
	}

	/** smallest rectangle (pixels) taken as a zoom */
	private static final int MIN_RECTANGLE = 4;

	/**
	 * Partly transparent (alpha 60 of 255), so the plot stays visible under the zoom rectangle.
	 * The outline is drawn with a darker shade of the same colour.
	 */
	private static final Color RECTANGLE_COLOR = new Color(0, 0, 255, 60);

	private final JComponent component;
	private final Target target;

	private boolean zoomByRectangle = true;
	private boolean zoomByWheel = true;
	private boolean keyboardEnabled = true;
	/** part of the range scrolled by an arrow key */
	private double scrollProportion = 0.1;
	/** part of the range removed by one zoom step */
	private double zoomFactor = 0.2;

	/**
	 * dragStart is set only by a left press inside the plot area. dragEnd stays null until the
	 * first drag event, so a click without movement neither draws nor zooms.
	 */
	private Point dragStart = null;
	private Point dragEnd = null;

	/**
	 * Installs the handler on the component that draws the viewer.
	 */
	public ViewerMouseKeyboardHandler(JComponent component, Target target) {
		this.component = component;
		this.target = target;
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		component.addMouseWheelListener(this);
		component.addKeyListener(this);
		// Without focus the component gets no key events. mousePressed also asks for focus so that
		// the keys work after a click.
		component.setFocusable(true);
	}

	// ---- options -------------------------------------------------------------------------------

	public boolean isZoomByRectangle() {
		return zoomByRectangle;
	}

	public void setZoomByRectangle(boolean zoomByRectangle) {
		this.zoomByRectangle = zoomByRectangle;
	}

	public boolean isZoomByWheel() {
		return zoomByWheel;
	}

	public void setZoomByWheel(boolean zoomByWheel) {
		this.zoomByWheel = zoomByWheel;
	}

	public boolean isKeyboardEnabled() {
		return keyboardEnabled;
	}

	public void setKeyboardEnabled(boolean keyboardEnabled) {
		this.keyboardEnabled = keyboardEnabled;
	}

	public double getScrollProportion() {
		return scrollProportion;
	}

	public void setScrollProportion(double scrollProportion) {
		// 1 is allowed and scrolls by a whole range; 0 and negative values are rejected, and the
		// previous value is kept.
		if ((scrollProportion <= 0) || (scrollProportion > 1)) {
			throw new IllegalArgumentException("scrollProportion must be in ]0, 1] : " + scrollProportion);
		}
		this.scrollProportion = scrollProportion;
	}

	public double getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(double zoomFactor) {
		// Both bounds are excluded; on error the previous factor is kept.
		if ((zoomFactor <= 0) || (zoomFactor >= 1)) {
			throw new IllegalArgumentException("zoomFactor must be in ]0, 1[ : " + zoomFactor);
		}
		this.zoomFactor = zoomFactor;
	}

	// ---- drawing of the zoom rectangle --------------------------------------------------------

	/**
	 * Draws the rectangle being dragged; to be called at the end of the component's painting.
	 */
	public void paintOverlay(Graphics2D g) {
		Rectangle r = getDragRectangle();
		if (r == null) {
			return;
		}
		Color old = g.getColor();
		g.setColor(RECTANGLE_COLOR);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(RECTANGLE_COLOR.darker());
		g.drawRect(r.x, r.y, r.width, r.height);
		// Restores the caller's colour so the rest of its painting is unaffected.
		g.setColor(old);
	}

	private Rectangle getDragRectangle() {
		if ((dragStart == null) || (dragEnd == null)) {
			return null;
		}
		// Starting from a 0x0 rectangle at dragStart and growing it to dragEnd gives a positive
		// width and height whichever way the mouse was dragged.
		Rectangle r = new Rectangle(dragStart);
		r.add(dragEnd);
		Rectangle area = target.getPlotArea();
		// Clipping keeps only the part inside the plot. A drag that ends outside the plot still
		// zooms on the inside part. An empty intersection has a width or height of 0 or less and
		// is then dropped by the MIN_RECTANGLE check.
		return (area == null) ? r : r.intersection(area);
	}

	// ---- zoom computations ---------------------------------------------------------------------

	/**
	 * @return the range between two pixels of an axis, or null when not drawn
	 */
	static ValueRange pixelsToRange(Scale.Transform transform, int pixel1, int pixel2) {
		if (transform == null) {
			return null;
		}
		Value v1 = transform.pixelToValue(pixel1);
		Value v2 = transform.pixelToValue(pixel2);
		if ((v1 == null) || (v2 == null)) {
			return null;
		}
		// Compares both values in v1's unit, so the range always goes from low to high whatever
		// the pixel order or the units of the two values.
		if (v1.doubleValue(v1.getUnit()) <= v2.convertToValue(v1.getUnit()).doubleValue(v1.getUnit())) {
			return new ValueRange(v1, v2);
		}
		return new ValueRange(v2, v1);
	}

	/**
	 * Zooms both axes on the rectangle.
	 */
	private void zoomOnRectangle(Rectangle r) {
		ValueRange xRange = pixelsToRange(target.getXTransform(), r.x, r.x + r.width);
		// Pixel y grows downwards, so the bottom edge is the low end of the range; pixelsToRange
		// reorders the ends in any case.
		ValueRange yRange = pixelsToRange(target.getYTransform(), r.y + r.height, r.y);
		// A null range (axis not drawn) or a single-point range would leave no width to show, so
		// nothing is changed.
		if ((xRange == null) || (yRange == null) || xRange.isPoint() || yRange.isPoint()) {
			return;
		}
		target.setXYRanges(xRange, yRange);
	}

	/**
	 * Zooms both axes around a point; zoom > 0 zooms in, zoom < 0 zooms out.
	 */
	private void zoomAround(Point p, double zoom) {
		Scale.Transform xt = target.getXTransform();
		Scale.Transform yt = target.getYTransform();
		ValueRange xRange = target.getXRange();
		ValueRange yRange = target.getYRange();
		if ((xt == null) || (yt == null) || (xRange == null) || (yRange == null) || xRange.isEmpty()
				|| yRange.isEmpty()) {
			return;
		}
		Value x = xt.pixelToValue(p.x);
		Value y = yt.pixelToValue(p.y);
		// The value under the pointer is passed as the fixed point of the zoom on each axis, with
		// each axis's own scale type.
		target.setXYRanges(Scale.zoom(target.getXScaleType(), xRange, x, zoom),
				Scale.zoom(target.getYScaleType(), yRange, y, zoom));
	}

	private Point getPlotCenter() {
		Rectangle area = target.getPlotArea();
		if (area == null) {
			return null;
		}
		// Integer division: an area at (0, 0) of 101 by 50 gives the centre (50, 25).
		return new Point(area.x + area.width / 2, area.y + area.height / 2);
	}

	// ---- mouse -----------------------------------------------------------------------------------

	public void mousePressed(MouseEvent e) {
		component.requestFocusInWindow();
		if (zoomByRectangle && SwingUtilities.isLeftMouseButton(e)) {
			Rectangle area = target.getPlotArea();
			if ((area != null) && area.contains(e.getPoint())) {
				// A press outside the plot, or with the rectangle zoom off, leaves dragStart null,
				// so the drag that follows is ignored.
				dragStart = e.getPoint();
				dragEnd = null;
			}
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (dragStart != null) {
			dragEnd = e.getPoint();
			component.repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		try {
			// Read before the drag points are cleared, since the rectangle is built from them.
			Rectangle r = getDragRectangle();
			dragStart = null;
			dragEnd = null;
			// Drops clicks and small jitters: a 3 by 40 pixel drag does not zoom.
			if ((r != null) && (r.width >= MIN_RECTANGLE) && (r.height >= MIN_RECTANGLE)) {
				zoomOnRectangle(r);
			}
			// Repaints even when nothing is zoomed, to erase the rectangle.
			component.repaint();
		} catch (Throwable t) {
			// Errors are reported through JanisErrorHandler and are not passed on to the event
			// thread.
			JanisErrorHandler.catchError(t);
		}
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!zoomByWheel) {
			return;
		}
		try {
			Rectangle area = target.getPlotArea();
			if ((area == null) || !area.contains(e.getPoint())) {
				return;
			}
			// wheel forward (negative rotation) zooms in
			zoomAround(e.getPoint(), (e.getWheelRotation() < 0) ? zoomFactor : -zoomFactor);
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	// ---- keyboard --------------------------------------------------------------------------------

	public void keyPressed(KeyEvent e) {
		if (!keyboardEnabled) {
			return;
		}
		try {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				target.scrollXScale(-scrollProportion);
				break;
			case KeyEvent.VK_RIGHT:
				target.scrollXScale(scrollProportion);
				break;
			case KeyEvent.VK_UP:
				// Up scrolls y by a positive proportion and Down by a negative one, as Right and
				// Left do on x.
				target.scrollYScale(scrollProportion);
				break;
			case KeyEvent.VK_DOWN:
				target.scrollYScale(-scrollProportion);
				break;
			// PageUp and PageDown zoom around the centre of the plot. Without a drawn plot (no
			// area) they do nothing, but the key is still consumed.
			case KeyEvent.VK_PAGE_UP: {
				Point c = getPlotCenter();
				if (c != null) {
					zoomAround(c, zoomFactor);
				}
				break;
			}
			case KeyEvent.VK_PAGE_DOWN: {
				Point c = getPlotCenter();
				if (c != null) {
					zoomAround(c, -zoomFactor);
				}
				break;
			}
			case KeyEvent.VK_BACK_SPACE:
				target.popOldScales();
				break;
			case KeyEvent.VK_HOME:
				target.autoRanges();
				break;
			default:
				// Returns before consume(), so keys not handled here stay available to other
				// listeners and to key bindings.
				return;
			}
			// A consumed event is skipped by the key bindings of the enclosing Swing components.
			e.consume();
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
