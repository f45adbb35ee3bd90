package org.brametro.janis.app.gui.viewer.mapviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.Printing;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.app.gui.viewer.common.ViewerMouseKeyboardHandler;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.mapviewer.MapEvent;
import org.brametro.janis.ui.viewer.mapviewer.MapListener;
import org.brametro.janis.ui.viewer.mapviewer.MapPainter;
import org.brametro.janis.ui.viewer.mapviewer.MapViewerState;
import org.brametro.janis.view.map.MapPlot;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Viewer drawing a map (values of a function of two variables as colors), e.g. covariance
 * matrices. The mouse and keyboard zoom and scroll its axes.
 */
public class MapViewer extends JPanel implements Viewer, MapListener, Printable, ImageExportable {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(MapViewer.class);

	private final MapViewerState state;

	private final ViewerMouseKeyboardHandler mouseKeyboardHandler;

	/** geometry of the last drawing on screen, null before */
	private MapPainter.State lastPainterState = null;

	/** error of the last drawing, null if none */
	private String lastError = null;

	public MapViewer(MapViewerState state) {
		super();
		this.state = state;
		setName("MapViewer");
		setBackground(Color.white);
		setPreferredSize(new Dimension(400, 400));
		state.addMapListener(this);
		mouseKeyboardHandler = new ViewerMouseKeyboardHandler(this, new ViewerMouseKeyboardHandler.Target() {
			public Rectangle getPlotArea() {
				return (lastPainterState == null || lastPainterState.plotArea == null) ? null
						: lastPainterState.plotArea.getInnerRectangle();
			}

			public Scale.Transform getXTransform() {
				return (lastPainterState == null) ? null : lastPainterState.xTransform;
			}

			public Scale.Transform getYTransform() {
				return (lastPainterState == null) ? null : lastPainterState.yTransform;
			}

			public ScaleType getXScaleType() {
				return MapViewer.this.state.getXScaleType();
			}

			public ValueRange getXRange() {
				return MapViewer.this.state.getXRange();
			}

			public ScaleType getYScaleType() {
				return MapViewer.this.state.getYScaleType();
			}

			public ValueRange getYRange() {
				return MapViewer.this.state.getYRange();
			}

			public void setXYRanges(ValueRange xRange, ValueRange yRange) {
				MapViewer.this.state.setXYRanges(xRange, yRange);
			}

			public void scrollXScale(double proportion) {
				MapViewer.this.state.scrollXScale(proportion);
			}

			public void scrollYScale(double proportion) {
				MapViewer.this.state.scrollYScale(proportion);
			}

			public void popOldScales() {
				MapViewer.this.state.popOldScales();
			}

			public void autoRanges() {
				MapViewer.this.state.autoRanges();
			}
		});
	}

	public MapViewerState getState() {
		return state;
	}

	public ViewerMouseKeyboardHandler getMouseKeyboardHandler() {
		return mouseKeyboardHandler;
	}

	// ---- Viewer ----------------------------------------------------------------------------------

	public Icon getTabIcon() {
		return new ImageIcon(getClass().getResource("/images/mapviewer.gif"));
	}

	public String getTabName() {
		return state.getRefs().toShortString();
	}

	public String getTabTip() {
		return state.getRefs().toCodeString();
	}

	public ViewerType getViewerType() {
		return ViewerType.MAPVIEWER;
	}

	public String getPrintSettingsString() {
		return "mapviewer";
	}

	public boolean isDisplaying(AbsoluteRefs refs) {
		return state.isDisplaying(refs);
	}

	public AbsoluteRefsSet getDisplayedRefs() {
		AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		for (AbsoluteRefs r : state.getDisplayedRefs()) {
			result.add(r);
		}
		return result;
	}

	// ---- state events ------------------------------------------------------------------------

	public void onMapViewerEvent(MapEvent e) {
		// every change of the state (scales, ranges, settings) shows in the drawing
		repaint();
	}

	// ---- drawing -------------------------------------------------------------------------------

	/**
	 * Draws the map in the area.
	 *
	 * @return the geometry of the drawing
	 */
	private MapPainter.State draw(Graphics2D g2, Rectangle area) throws Exception {
		state.getMapParameters().setPixelsWidth(area.width);
		state.getMapParameters().setPixelsHeight(area.height);
		MapPainter painter = new MapPainter(state.getStringsManager());
		painter.setScheme(state.getSettings().getScheme());
		painter.setStrings(state.getSettings().getStrings());
		painter.setXScaleType(state.getMapParameters().getXScaleType());
		painter.setXRange(state.getMapParameters().getXRange());
		painter.setYScaleType(state.getMapParameters().getYScaleType());
		painter.setYRange(state.getMapParameters().getYRange());
		painter.setZScaleType(state.getMapParameters().getZScaleType());
		painter.setZRange(state.getMapParameters().getZRange());
		MapPlot mapPlot = state.getMapPlot();
		return painter.draw(g2, area, mapPlot, state.getMapPlotProperty());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		Rectangle area = new Rectangle(0, 0, getWidth(), getHeight());
		try {
			lastPainterState = draw(g2, area);
			lastError = null;
		} catch (Throwable t) {
			lastPainterState = null;
			// reported once, not at each repaint
			if (lastError == null) {
				logger.error("paintComponent", t);
			}
			lastError = String.valueOf(t.getMessage());
			g2.setColor(Color.red);
			g2.drawString("Cannot draw the map : " + lastError, 10, 20);
		}
		mouseKeyboardHandler.paintOverlay(g2);
	}

	// ---- printing ------------------------------------------------------------------------------

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageIndex >= 1) {
			return NO_SUCH_PAGE;
		}
		try {
			Graphics2D g2 = Printing.getGraphics2D(graphics, pageFormat);
			Rectangle area = new Rectangle((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
					(int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
			draw(g2, area);
			return PAGE_EXISTS;
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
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
		Color fill = state.getSettings().getScheme().getPageBox().getBackground().getFill();
		return (fill == null) ? Color.white : fill;
	}

	public Dimension getPreferredExportDimension() {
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
