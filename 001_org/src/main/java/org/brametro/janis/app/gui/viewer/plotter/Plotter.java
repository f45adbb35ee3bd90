package org.brametro.janis.app.gui.viewer.plotter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;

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
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.janis.ui.viewer.ViewerStateEvent;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.plotter.PlotterEvent;
import org.brametro.janis.ui.viewer.plotter.PlotterListener;
import org.brametro.janis.ui.viewer.plotter.PlotterPainter2;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Viewer drawing the curves of the data shown in a plot: axes, title, legend and one curve per
 * layer of each data. The mouse and keyboard zoom and scroll the axes.
 */
public class Plotter extends JPanel implements Viewer, PlotterListener, ViewerStateListener, Printable,
		ImageExportable {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(Plotter.class);

	private final PlotterState state;

	private final ViewerMouseKeyboardHandler mouseKeyboardHandler;

	/** geometry of the last drawing on screen, null before */
	private PlotterPainter2.State lastPainterState = null;

	/** error of the last drawing, null if none */
	private String lastError = null;

	public Plotter(PlotterState state) {
		super();
		this.state = state;
		setName("Plotter");
		setBackground(Color.white);
		setPreferredSize(new Dimension(500, 400));
		// a state restored from a session holds its data but its scales are not computed yet
		if (!state.getDisplayedRefs().isEmpty() && state.getPlotterParameters().getXRange() == null) {
			state.computeScales();
		}
		state.addPlotterListener(this);
		state.addViewerStateListener(this);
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
				return Plotter.this.state.getPlotterParameters().getXScaleType();
			}

			public ValueRange getXRange() {
				return Plotter.this.state.getPlotterParameters().getXRange();
			}

			public ScaleType getYScaleType() {
				return Plotter.this.state.getPlotterParameters().getYScaleType();
			}

			public ValueRange getYRange() {
				return Plotter.this.state.getPlotterParameters().getYRange();
			}

			public void setXYRanges(ValueRange xRange, ValueRange yRange) {
				Plotter.this.state.setXYRanges(xRange, yRange);
			}

			public void scrollXScale(double proportion) {
				Plotter.this.state.scrollXScale(proportion);
			}

			public void scrollYScale(double proportion) {
				Plotter.this.state.scrollYScale(proportion);
			}

			public void popOldScales() {
				Plotter.this.state.popOldScales();
			}

			public void autoRanges() {
				Plotter.this.state.autoRanges();
			}
		});
	}

	public PlotterState getState() {
		return state;
	}

	public ViewerMouseKeyboardHandler getMouseKeyboardHandler() {
		return mouseKeyboardHandler;
	}

	// ---- Viewer ----------------------------------------------------------------------------------

	public Icon getTabIcon() {
		return new ImageIcon(getClass().getResource("/images/plotter.gif"));
	}

	/**
	 * The tab is named after what the plotted data have in common.
	 */
	public String getTabName() {
		AbsoluteRefsSet displayed = getDisplayedRefs();
		if (displayed.isEmpty()) {
			return "Plot";
		}
		RelativesRefs common = displayed.getCommonRelativesRefs();
		String name = common.toShortString();
		return ((name == null) || (name.trim().length() == 0)) ? "Plot" : name;
	}

	public String getTabTip() {
		return getDisplayedRefs().size() + " data plotted";
	}

	public ViewerType getViewerType() {
		return ViewerType.PLOTTER;
	}

	public String getPrintSettingsString() {
		return "plotter";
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

	public void onPlotterEvent(PlotterEvent e) {
		repaint();
	}

	public void onViewerStateEvent(ViewerStateEvent e) {
		repaint();
	}

	// ---- drawing -------------------------------------------------------------------------------

	/**
	 * Draws the plot in the area.
	 *
	 * @return the geometry of the drawing
	 */
	private PlotterPainter2.State draw(Graphics2D g2, Rectangle area) {
		PlottingPlotterParameters params = state.getPlotterParameters();
		params.setPixelsWidth(area.width);
		params.setPixelsHeight(area.height);
		PlotterPainter2 painter = new PlotterPainter2(state.getStringsManager());
		painter.setScheme(state.getSettings().getScheme());
		painter.setStrings(state.getSettings().getStrings());
		painter.setXScaleType(params.getXScaleType());
		painter.setXRange(params.getXRange());
		painter.setYScaleType(params.getYScaleType());
		painter.setYRange(params.getYRange());
		List<PlotterPainter2.PaintedPlotData> paintedPlotDataList = state.buildPaintedPlotDataList(params);
		return painter.draw(g2, area, paintedPlotDataList);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		try {
			lastPainterState = draw(g2, new Rectangle(0, 0, getWidth(), getHeight()));
			lastError = null;
		} catch (Throwable t) {
			lastPainterState = null;
			// reported once, not at each repaint
			if (lastError == null) {
				logger.error("paintComponent", t);
			}
			lastError = String.valueOf(t.getMessage());
			g2.setColor(Color.red);
			g2.drawString("Cannot draw the plot : " + lastError, 10, 20);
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
