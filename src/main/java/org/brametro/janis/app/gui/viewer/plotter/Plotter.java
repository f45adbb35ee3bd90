/*
 * Plotter is a viewer over a shared PlotterState. It registers for both plotter and viewer-state
 * events and repaints on any of them. The axis getters and setters used for zooming and scrolling
 * all forward to that state, so ranges and scale types live only there. Each paint writes the
 * pixel size into the state's parameters, builds a fresh painter from the state's settings and
 * painted data, and returns the plot area and transforms the painter computed.
 */
package org.brametro.janis.app.gui.viewer.plotter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.brametro.janis.app.gui.viewer.common.AbstractAxesViewer;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.ViewerStateEvent;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.plotter.PlotterEvent;
import org.brametro.janis.ui.viewer.plotter.PlotterListener;
import org.brametro.janis.ui.viewer.plotter.PlotterPainter2;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Viewer drawing the curves of the data shown in a plot: axes, title, legend and one curve per
 * layer of each data. The mouse and keyboard zoom and scroll the axes.
 */
public class Plotter extends AbstractAxesViewer implements PlotterListener, ViewerStateListener {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Shared with other listeners such as the property editor; this viewer holds no copy of ranges
	 * or scale types.
	 */
	private final PlotterState state;

	public Plotter(PlotterState state) {
		super("Plotter", "plot", new Dimension(500, 400));
		this.state = state;
		// a state restored from a session holds its data but its scales are not computed yet
		if (!state.getDisplayedRefs().isEmpty() && state.getPlotterParameters().getXRange() == null) {
			state.computeScales();
		}
		// Registered after computeScales, so the scale computation in this constructor does not
		// reach this viewer's listeners.
		state.addPlotterListener(this);
		state.addViewerStateListener(this);
	}

	public PlotterState getState() {
		return state;
	}

	// ---- Viewer ----------------------------------------------------------------------------------

	public Icon getTabIcon() {
		return new ImageIcon(getClass().getResource("/images/plotter.gif"));
	}

	/**
	 * The tab is named after what the plotted data have in common.
	 */
	public String getTabName() {
		// A fresh copy of the state's refs, built by getDisplayedRefs.
		AbsoluteRefsSet displayed = getDisplayedRefs();
		if (displayed.isEmpty()) {
			return "Plot";
		}
		RelativesRefs common = displayed.getCommonRelativesRefs();
		String name = common.toShortString();
		// A null or whitespace-only short string, such as "  ", falls back to "Plot", as an empty
		// plot does.
		return ((name == null) || (name.trim().length() == 0)) ? "Plot" : name;
	}

	public String getTabTip() {
		// Counts the copy, e.g. "3 data plotted" for three displayed refs.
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
		// A new set, so adding to or removing from the result leaves the state's collection
		// unchanged. The refs in it are the same objects.
		AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		result.addAll(state.getDisplayedRefs());
		return result;
	}

	// ---- state events ------------------------------------------------------------------------

	public void onPlotterEvent(PlotterEvent e) {
		// Every event type leads to a full repaint; none is filtered.
		repaint();
	}

	public void onViewerStateEvent(ViewerStateEvent e) {
		// Any viewer-state change repaints as well.
		repaint();
	}

	// ---- mouse and keyboard ------------------------------------------------------------------

	public ScaleType getXScaleType() {
		return state.getPlotterParameters().getXScaleType();
	}

	public ValueRange getXRange() {
		return state.getPlotterParameters().getXRange();
	}

	public ScaleType getYScaleType() {
		return state.getPlotterParameters().getYScaleType();
	}

	public ValueRange getYRange() {
		return state.getPlotterParameters().getYRange();
	}

	public void setXYRanges(ValueRange xRange, ValueRange yRange) {
		state.setXYRanges(xRange, yRange);
	}

	public void scrollXScale(double proportion) {
		state.scrollXScale(proportion);
	}

	public void scrollYScale(double proportion) {
		state.scrollYScale(proportion);
	}

	public void popOldScales() {
		state.popOldScales();
	}

	public void autoRanges() {
		state.autoRanges();
	}

	// ---- drawing -------------------------------------------------------------------------------

	@Override
	protected Geometry draw(Graphics2D g2, Rectangle area) {
		// The parameters object belongs to the state and is changed in place.
		PlottingPlotterParameters params = state.getPlotterParameters();
		// The pixel size is written before buildPaintedPlotDataList, which receives these same
		// parameters, so the list is built for the current area.
		params.setPixelsWidth(area.width);
		params.setPixelsHeight(area.height);
		// A new painter for each paint, configured from the state's current scheme, strings, scale
		// types and ranges.
		PlotterPainter2 painter = new PlotterPainter2(state.getStringsManager());
		painter.setScheme(state.getSettings().getScheme());
		painter.setStrings(state.getSettings().getStrings());
		painter.setXScaleType(params.getXScaleType());
		painter.setXRange(params.getXRange());
		painter.setYScaleType(params.getYScaleType());
		painter.setYRange(params.getYRange());
		List<PlotterPainter2.PaintedPlotData> paintedPlotDataList = state.buildPaintedPlotDataList(params);
		// The painter reports where it drew the plot area and how values map to pixels.
		PlotterPainter2.State drawn = painter.draw(g2, area, paintedPlotDataList);
		// Handed back to the base class as the geometry of this paint.
		return new Geometry(drawn.plotArea, drawn.xTransform, drawn.yTransform);
	}

	@Override
	protected BoxSettings getPageBox() {
		// The page box comes from the same scheme the painter uses.
		return state.getSettings().getScheme().getPageBox();
	}
}
