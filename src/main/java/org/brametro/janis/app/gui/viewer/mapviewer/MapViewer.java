/*
 * Shows the map plot of a MapViewerState inside the axes viewer frame. The viewer keeps no data of
 * its own: tab texts, displayed references, scales and ranges come from the state, and the zoom,
 * scroll and range calls pass straight to it. The state reports each change through the map
 * listener, which repaints. draw then builds a new painter from the state's current settings and
 * parameters.
 */
package org.brametro.janis.app.gui.viewer.mapviewer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.brametro.janis.app.gui.viewer.common.AbstractAxesViewer;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.mapviewer.MapEvent;
import org.brametro.janis.ui.viewer.mapviewer.MapListener;
import org.brametro.janis.ui.viewer.mapviewer.MapPainter;
import org.brametro.janis.ui.viewer.mapviewer.MapViewerState;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Viewer drawing a map (values of a function of two variables as colors), e.g. covariance
 * matrices. The mouse and keyboard zoom and scroll its axes.
 */
public class MapViewer extends AbstractAxesViewer implements MapListener {
	public static final long serialVersionUID = 5350643909130537284L;

	private final MapViewerState state;

	public MapViewer(MapViewerState state) {
		super("MapViewer", "map", new Dimension(400, 400));
		this.state = state;
		// From here on every state change repaints this viewer.
		state.addMapListener(this);
	}

	public MapViewerState getState() {
		return state;
	}

	// ---- Viewer ----------------------------------------------------------------------------------

	public Icon getTabIcon() {
		// A new ImageIcon is loaded from the classpath resource on each call.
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
		// A new set is filled on each call, so a caller that adds or removes entries changes
		// neither the state's collection nor an earlier result.
		AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		result.addAll(state.getDisplayedRefs());
		return result;
	}

	// ---- state events ------------------------------------------------------------------------

	public void onMapViewerEvent(MapEvent e) {
		// every change of the state (scales, ranges, settings) shows in the drawing
		repaint();
	}

	// ---- mouse and keyboard ------------------------------------------------------------------

	public ScaleType getXScaleType() {
		// The scale and range getters and setters below only delegate to the state. Its change
		// events then bring the repaint.
		return state.getXScaleType();
	}

	public ValueRange getXRange() {
		return state.getXRange();
	}

	public ScaleType getYScaleType() {
		return state.getYScaleType();
	}

	public ValueRange getYRange() {
		return state.getYRange();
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
	protected Geometry draw(Graphics2D g2, Rectangle area) throws Exception {
		// The map parameters get the pixel size of the area before the painter reads scale types
		// and ranges from them.
		state.getMapParameters().setPixelsWidth(area.width);
		state.getMapParameters().setPixelsHeight(area.height);
		// A new painter is made on each draw and given the scheme, the strings, and the x, y and z
		// scale types and ranges.
		MapPainter painter = new MapPainter(state.getStringsManager());
		painter.setScheme(state.getSettings().getScheme());
		painter.setStrings(state.getSettings().getStrings());
		painter.setXScaleType(state.getMapParameters().getXScaleType());
		painter.setXRange(state.getMapParameters().getXRange());
		painter.setYScaleType(state.getMapParameters().getYScaleType());
		painter.setYRange(state.getMapParameters().getYRange());
		painter.setZScaleType(state.getMapParameters().getZScaleType());
		painter.setZRange(state.getMapParameters().getZRange());
		// The plot area and the x and y transforms that the painter reports are returned as the
		// Geometry of this drawing.
		MapPainter.State drawn = painter.draw(g2, area, state.getMapPlot(), state.getMapPlotProperty());
		return new Geometry(drawn.plotArea, drawn.xTransform, drawn.yTransform);
	}

	/**
	 * The frame comes from the scheme of the state's current settings, so swapping the settings
	 * changes the frame too.
	 */
	@Override
	protected BoxSettings getPageBox() {
		return state.getSettings().getScheme().getPageBox();
	}
}
