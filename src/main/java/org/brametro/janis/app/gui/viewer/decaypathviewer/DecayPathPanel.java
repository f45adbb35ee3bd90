/*
 * Swing panel that shows a decay path drawn by a painter inside a scroll viewport, with four fit
 * modes, drag-to-pan and a popup for the cell under the mouse. refresh() lays out the path from
 * the current state, then either sizes the panel to the layout or changes the zoom in the settings
 * so the layout fits the viewport, and finally revalidates and repaints. It runs from setState,
 * setFitMode, setSize and settings-change events from the state, and paintComponent calls it when
 * no layout exists yet. The transform the painter returns during painting is kept so that mouse
 * points can be mapped back into layout coordinates for the popup.
 */
package org.brametro.janis.app.gui.viewer.decaypathviewer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathEvent;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathListener;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathPainter;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathState;
import org.brametro.janis.view.decaypath.DecayPathCell;

public class DecayPathPanel 
    extends JPanel
    implements 
    Scrollable, MouseListener, MouseMotionListener, 
    DecayPathListener
    {
    
    /**
     * Rebuilt for each new state from that state's strings manager.
     */
    private DecayPathPainter painter;
    private DecayPathState state;
    /**
     * Null until both a state and a Graphics are available; paintComponent retries refresh while
     * it is null.
     */
    private DecayPathPainter.Layout layout;
    
    /**
     * Set on mouse press and cleared on release; while it is null, drags do not pan.
     */
    private Point dragStartPoint;
    
    private DecayPathPopup popup;
    
    /**
     * No scaling, used with scrollpane
     */
    public final static int FIT_NONE = 0;
    
    /**
     * Fit to horizontal space. With scroll pane, vertical scrolling might be needed.
     */
    public final static int FIT_HORIZ = 1;
    
    /**
     * Fit to vertical space. With scroll pane, horizontal scrolling might be needed.
     */
    public final static int FIT_VERTIC = 2;
    
    /**
     * Fit to the size of the view (neither scrollbar shows up)
     */
    public final static int FIT_ALL = 3;
    
    /**
     * One of the FIT_* constants; any other value makes refresh throw.
     */
    private int fitMode;
    private Dimension preferredSize;
    /**
     * Set while the zoom is changed inside refresh. If setting the zoom triggers a settings event,
     * the nested refresh returns at once instead of laying out again recursively.
     */
    private boolean sizeAdjusting = false;
    
    public DecayPathPanel() {
        super(true);
        fitMode = FIT_NONE;
        this.preferredSize = new Dimension(100, 100);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * The state must not be null. The panel detaches from the previous state so that state's
     * events no longer refresh it.
     */
    public void setState(DecayPathState state) {
        if (this.state != null) {
            this.state.removeDecayPathListener(this);
        }
        this.state = state;
        this.painter = new DecayPathPainter(state.getStringsManager());
        state.addDecayPathListener(this);
        refresh();
    }
    
    private void refresh() {
        if (sizeAdjusting)
            return;
        // getGraphics is null until the panel is displayable; layout then stays null and
        // paintComponent retries later.
        Graphics g = getGraphics();
        if (state == null) {
            layout = null;
        }
        else if (g == null) {
            layout = null;
        }
        else {
			layout = painter.layout((Graphics2D) getGraphics(), state.getDecayPath(), state.getSettings());
			// Once it has a Graphics, refresh expects the panel's parent to be a JViewport.
			Dimension viewportDim = lookUpViewport().getSize();
			double actualZoom = state.getSettings().getScheme().getLayout().getZoom();
			switch (fitMode) {
				// Preferred size is at least the viewport size, so the panel fills the view.
				// Example: layout 800x300 in a 600x400 viewport gives 800x400, so only horizontal
				// scrolling is possible. Revalidating only on change avoids layout loops.
				case FIT_NONE: {
					Dimension newPreferredSize = new Dimension(
							Math.max(layout.getSize().width, viewportDim.width),
							Math.max(layout.getSize().height, viewportDim.height));
					if (!newPreferredSize.equals(preferredSize)) {
						preferredSize = newPreferredSize;
						revalidate();
					}
					repaint();
					break;
				}
				case FIT_HORIZ: {
					// The fit factor times the current zoom gives the zoom at which the width
					// fits; for example, factor 0.5 at zoom 2 gives 1. Any difference at all
					// causes a relayout at the new zoom before the panel is sized.
					double newZoom = layout.computeScaleFactorToFit(viewportDim, true, false) * actualZoom;
					if (Math.abs(newZoom - actualZoom) > 0.) {
						sizeAdjusting = true;
						state.getSettings().getScheme().getLayout().setZoom(newZoom);
						sizeAdjusting = false;
						layout = painter.layout((Graphics2D) getGraphics(),
								state.getDecayPath(), state.getSettings());
						this.preferredSize = new Dimension(
								viewportDim.width,
								Math.max(layout.getSize().height, viewportDim.height));
						revalidate();
						repaint();
					}
					else {
						Dimension newPreferredSize = new Dimension(viewportDim.width,
								Math.max(layout.getSize().height, viewportDim.height));
						if (!newPreferredSize.equals(preferredSize)) {
							preferredSize = newPreferredSize;
							revalidate();
						}
						repaint();
					}
					break;
				}
				case FIT_VERTIC: {
					// Mirror of FIT_HORIZ: the height is fitted to the viewport and the width may
					// scroll.
					double newZoom = layout.computeScaleFactorToFit(viewportDim, false, true) * actualZoom;
					if (Math.abs(newZoom - actualZoom) > 0.) {
						sizeAdjusting = true;
						state.getSettings().getScheme().getLayout().setZoom(newZoom);
						sizeAdjusting = false;
						layout = painter.layout((Graphics2D) getGraphics(),
								state.getDecayPath(), state.getSettings());
						preferredSize = new Dimension(
								Math.max(layout.getSize().width, viewportDim.width),
								viewportDim.height);
						revalidate();
						repaint();
					}
					else {
						Dimension newPreferredSize = new Dimension(
								Math.max(layout.getSize().width, viewportDim.width),
								viewportDim.height);
						if (!newPreferredSize.equals(preferredSize)) {
							preferredSize = newPreferredSize;
							revalidate();
						}
						repaint();
					}
					break;
				}
				case FIT_ALL: {
					// Fits both axes and makes the panel exactly the viewport size, so neither
					// scrollbar is needed.
					double newZoom = layout.computeScaleFactorToFit(viewportDim, true, true) * actualZoom;
					if (Math.abs(newZoom - actualZoom) > 0.) {
						sizeAdjusting = true;
						state.getSettings().getScheme().getLayout().setZoom(newZoom);
						sizeAdjusting = false;
						layout = painter.layout((Graphics2D) getGraphics(), state.getDecayPath(), state.getSettings());
						preferredSize = viewportDim;
						revalidate();
						repaint();
					}
					else {
						Dimension newPreferredSize = viewportDim;
						if (!newPreferredSize.equals(preferredSize)) {
							preferredSize = newPreferredSize;
							revalidate();
						}
						repaint();
					}
					break;
				}
				default:
					throw new IllegalStateException("Unexpected fitMode : " + fitMode);
			}
		}
    }
    
	@Override
    public Dimension getPreferredSize() {
        return preferredSize;
    }
    
    public int getFitMode() {
        return fitMode;
    }

    /**
     * An unchanged mode returns early without a relayout.
     */
    public void setFitMode(int fitMode) {
        if (this.fitMode == fitMode)
            return;
        this.fitMode = fitMode;
        refresh();
    }

    @Override
    public void setSize(Dimension d) {
        setSize(d.width, d.height);
    }

    /**
     * Every resize, including those made by the viewport's layout, recomputes the layout;
     * setSize(Dimension) delegates here, so both paths refresh.
     */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        refresh();
    }

    // ############# Scrollsupport
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }
    /**
     * A block scroll is three unit scrolls.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, 
        int orientation, int direction) {
        return 3 * getScrollableUnitIncrement(visibleRect, orientation, direction);
    }

    /**
     * A unit scroll is the zoom rounded to an int, or 10 without a state; zoom 2.4 scrolls 2
     * pixels, and a zoom below 0.5 gives 0.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, 
        int orientation, int direction) {
        return state != null? 
            (int)Math.round(state.getSettings().getScheme().getLayout().getZoom()) : 10;
    }
    
    /**
     * Tracking the viewport height makes the viewport size the panel's height to itself, so no
     * vertical scrollbar appears in these modes.
     */
    public boolean getScrollableTracksViewportHeight() {
        return fitMode == FIT_VERTIC || fitMode == FIT_ALL;
    }

    public boolean getScrollableTracksViewportWidth() {
        return fitMode == FIT_HORIZ || fitMode == FIT_ALL;
    }
    
    
    private JViewport lookUpViewport() {
        Container viewport = getParent();
        if (!(viewport instanceof JViewport))
            return null;
        return (JViewport)viewport;
    }
    
    /**
     * True when the panel is larger than the visible rectangle in either direction.
     */
    private boolean canScroll() {
        JViewport viewport = lookUpViewport();
        if (viewport == null)
            return false;
        Rectangle vr = viewport.getViewRect();
        Dimension actualSize = getSize();
        return actualSize.width > vr.width || actualSize.height > vr.height;
    }
    
    // ############# MouseListener implementation
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * The popup trigger is checked on both press and release because Swing platforms differ on
     * which of the two events carries it. The move cursor appears only when there is something to
     * pan.
     */
    public void mousePressed(MouseEvent e) {
        dragStartPoint = e.getPoint();
        if (e.isPopupTrigger())
            showPopup(e.getPoint());
        else {
            if (canScroll())
                setCursor(new Cursor(Cursor.MOVE_CURSOR));
        }
    }

    /**
     * Ends any drag; setting a null cursor makes the panel use its parent's cursor again.
     */
    public void mouseReleased(MouseEvent e) {
        dragStartPoint = null;
        setCursor(null);
        if (e.isPopupTrigger()) {
            showPopup(e.getPoint());
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    // ############# MouseMotionListener implementation
    
    public void mouseDragged(MouseEvent e) {
        Point p = e.getPoint();
        JViewport viewport = lookUpViewport();
        if (viewport == null)
            return;
        if (dragStartPoint == null)
            return;
        // The offset is start minus current, so the view moves against the mouse and the content
        // follows the pointer. Example: view x = 100, width 300 and panel width 500 with dx = 150
        // gives 250, which is clamped to 200. An axis that fits in the view stays at 0.
        int dx = dragStartPoint.x - p.x;
        int dy = dragStartPoint.y - p.y;
        Rectangle vr = viewport.getViewRect();
        Dimension actualSize = getSize();
        int nx = 0;
        int ny = 0;
        if (actualSize.width > vr.width) {
            nx = vr.x + dx;
            if (nx < 0)
                nx = 0;
            if (nx + vr.width > actualSize.width)
                nx = actualSize.width - vr.width;
        }
        if (actualSize.height > vr.height) {
            ny = vr.y + dy;
            if (ny < 0)
                ny = 0;
            if (ny + vr.height > actualSize.height)
                ny = actualSize.height - vr.height;
        }
        viewport.setViewPosition(new Point(nx, ny));
    }

    public void mouseMoved(MouseEvent e) {
    }
    
    /**
     * Maps the click into layout coordinates through the inverse of the transform from the last
     * paint. If that transform cannot be inverted, the error is reported and the untransformed
     * point is used. The popup shows only when a cell lies under the point.
     */
    private void showPopup(Point p) {
        if (layout == null)
            return;
        Point2D xformP = new Point2D.Double(p.getX(), p.getY());
        if (this.xformLayoutToDrawing != null) {
            try {
                AffineTransform xformDrawingToLayout = this.xformLayoutToDrawing.createInverse();
                xformDrawingToLayout.transform(xformP, xformP);
            } catch (NoninvertibleTransformException e) {
                JanisErrorHandler.catchError(e);
            }
        }
        DecayPathCell cell = layout.getCellAt(xformP);
        if (cell != null) {
            getPopup().display(state.getDecayPath(), cell);
            getPopup().show(this, p.x, p.y);
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public DecayPathPopup getPopup() {
        if (popup == null) {
            popup = new DecayPathPopup();
        }
        return popup;
    }

    /**
     * Only SETTINGS_CHANGED triggers a relayout; every other event type is ignored.
     */
    public void onDecayPathEvent(DecayPathEvent evt) {
        switch (evt.getType()) {
            case DecayPathEvent.SETTINGS_CHANGED:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Replaced on each paint that has a painter; null before the first such paint.
     */
    private AffineTransform xformLayoutToDrawing;

    /**
     * Computes the layout lazily. Without a painter, meaning no state has been set, it only fills
     * the panel with the viewport's background color.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        if (layout == null)
            refresh();
        Rectangle drawingArea = new Rectangle(getSize());
        Color backgroundColor = lookUpViewport().getBackground();
        if (painter != null)
            xformLayoutToDrawing =
                painter.draw(g2d, drawingArea, backgroundColor, false, layout);
        else {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, drawingArea.width, drawingArea.height);
        }
    }
    
}
