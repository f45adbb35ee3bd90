/*
 * Holds the view state of a map viewer that shows one producer's plot: the refs and producer it
 * displays, the plotting parameters handed to that producer, and the scale state of the x, y and z
 * axes. The public scale setters write each new scale type or range to both mapParameters and
 * mapScales and mark that axis value as fixed. They fire a map event only when a value differs
 * from what mapParameters held, and they can push the previous x/y types and ranges onto
 * scalesStacks so popOldScales can step back. computeScales works the other way: mapScales
 * computes the scales and each changed value is copied into mapParameters. Settings edits and
 * manual title changes are passed on to the listeners held by the two event senders.
 */
package org.brametro.janis.ui.viewer.mapviewer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.RenderDataEvent;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStateEventSender;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.common.ScalesSupport;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerAvailableSettings;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerSettings;
import org.brametro.janis.ui.viewer.plotter.DoublePoint;
import org.brametro.janis.view.Producer;
import org.brametro.janis.view.map.MapPlot;
import org.brametro.janis.view.map.MapPlotProducer;
import org.brametro.janis.view.map.MapPlotProperty;
import org.brametro.janis.view.map.MapPlotType;
import org.brametro.janis.view.map.MapPlottingException;
import org.brametro.janis.view.map.MapPlottingPlotterParameters;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

public class MapViewerState implements ViewerState, PropertyChangeListener {
    public static final long serialVersionUID = 5350643909130537284L;
    private final static Logger logger = Logger.getLogger(MapViewerState.class);
    /**
     * The one reference this state displays; isDisplaying, getDisplayedRefs and
     * getDisplayedProducers are all built on it.
     */
    private final AbsoluteRefs refs;
    private final MapPlotProducer mapPlotProducer;

    /**
     * Taken from the producer in the constructor; it supplies the axis and dimension labels for
     * the strings manager and is passed to mapScales in computeScales.
     */
    private MapPlotType mapPlotType;
    private MapPlotData mapPlotData;

    /**
     * Parameters passed to the producer by getMapPlot and computeScales. The setters keep it in
     * step with mapScales, and whether a change event fires is decided by comparing against the
     * values held here.
     */
    private final MapPlottingPlotterParameters mapParameters;
    private MapViewerSettings settings;
    private final MapViewerStringsManager stringsManager;
    // range and scale type modes: 1 = automatic, 2 = fixed
    private final MapScales mapScales;

    /**
     * Undo history of earlier x/y scale types and ranges. Z values are never stored. popOldScales
     * takes the latest entry, and autoRanges clears it.
     */
    private final MapScalesStacks scalesStacks;

    /**
     * Marked transient, so Java serialization skips both senders; the constructor creates them.
     */
    private transient ViewerStateEventSender viewerStateEventSender;
    private transient MapEventSender mapEventSender;

    /**
     * The order matters: the event senders exist before the strings manager receives this, and
     * mapPlotType is read from the producer before stringsManager.init reads its axes and
     * dimensions.
     */
    public MapViewerState(final AbsoluteRefs refs, final MapPlotProducer mapPlotProducer) throws MapPlottingException {
        this.refs = refs;
        this.mapPlotProducer = mapPlotProducer;
        mapPlotType = null;
        mapPlotData = null;
        viewerStateEventSender = new ViewerStateEventSender(this);
        mapEventSender = new MapEventSender(this);

        mapParameters = new MapPlottingPlotterParameters();
        mapScales = new MapScales();
        scalesStacks = new MapScalesStacks();
        stringsManager = new MapViewerStringsManager(this);

        // Starts from the last selected settings and registers as their listener, so
        // propertyChange turns each of their edits into a settings-changed map event.
        settings = MapViewerAvailableSettings.getInstance().getLastSelectedSettings();
        settings.addPropertyChangeListener(this);

        mapPlotType = mapPlotProducer.getMapPlotTypeNeeded();
        mapPlotData = new MapPlotData(refs, this, mapPlotProducer.getDefaultMapPlotProperty());

        stringsManager.init(mapPlotType.getXAxis(), mapPlotType.getXDimension(), mapPlotType.getYAxis(), mapPlotType.getYDimension(),
                mapPlotType.getZDimension());
        stringsManager.addProducer(refs, mapPlotType.getTitle());
    }

    @Override
    public ViewerType getViewerType() {
        return ViewerType.MAPVIEWER;
    }

    public MapPlotType getMapPlotType() {
        return mapPlotType;
    }

    public MapPlottingPlotterParameters getMapParameters() {
        return mapParameters;
    }

    public MapViewerStringsManager getStringsManager() {
        return stringsManager;
    }

    public MapViewerSettings getSettings() {
        return settings;
    }

    public MapScales getMapScales() {
        return mapScales;
    }

    /**
     * Detaches from the previous settings so their later edits no longer fire events here,
     * attaches to the new ones and fires one settings-changed event. A null argument throws a
     * NullPointerException at addPropertyChangeListener.
     */
    public void setSettings(MapViewerSettings settings) {
        if (this.settings != null) {
            this.settings.removePropertyChangeListener(this);
        }
        this.settings = settings;
        this.settings.addPropertyChangeListener(this);
        mapEventSender.fireSettingsChanged();
    }

    public AbsoluteRefs getRefs() {
        return refs;
    }

    public boolean isDisplaying(final AbsoluteRefs refs) {
        return this.refs.equals(refs);
    }

    @Override
    public Set<AbsoluteRefs> getDisplayedRefs() {
        return Collections.singleton(refs);
    }

    @Override
    public Map<AbsoluteRefs, ? extends Producer> getDisplayedProducers() {
        return Collections.singletonMap(refs, mapPlotProducer);
    }

    public MapPlotProducer getMapPlotProducer() {
        return mapPlotProducer;
    }

    @Override
    public void addViewerStateListener(ViewerStateListener aListener) {
        viewerStateEventSender.addListener(aListener);
    }

    @Override
    public void removeViewerStateListener(ViewerStateListener aListener) {
        viewerStateEventSender.removeListener(aListener);
    }

    @Override
    public void removeAllViewerStateListeners() {
        viewerStateEventSender.removeAllListeners();
    }

    public void addMapListener(MapListener newListener) {
        mapEventSender.addListener(newListener);
    }

    public void removeMapListener(MapListener aListener) {
        mapEventSender.removeListener(aListener);
    }

    /**
     * Only MANUAL_TITLE_CHANGED is forwarded, as a render-data change. Its source is cast to
     * MapPlotData, so any other source type would throw ClassCastException. All other event types
     * are ignored.
     */
    @Override
    public void onRenderDataEvent(final RenderDataEvent e) {
        switch (e.getType()) {
        case RenderDataEvent.MANUAL_TITLE_CHANGED:
            viewerStateEventSender.fireRenderDataChanged((MapPlotData) e.getSource());
            break;
        default:
            break;
        }
    }

    /**
     * Any property change in the settings, whatever the property, becomes one settings-changed map
     * event.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        mapEventSender.fireSettingsChanged();
    }

    /**
     * A null range is logged at fatal level but still returned, so callers must cope with null.
     * The other three axis getters below work the same way.
     */
    public ValueRange getXRange() {
        if (mapParameters.getXRange() == null) {
            logger.fatal("getXRange : xRange == null");
        }
        return mapParameters.getXRange();
    }

    public ScaleType getXScaleType() {
        if (mapParameters.getXScaleType() == null) {
            logger.fatal("getXScaleType : xScaleType == null");
        }
        return mapParameters.getXScaleType();
    }

    public ValueRange getYRange() {
        if (mapParameters.getYRange() == null) {
            logger.fatal("getYRange : yRange == null");
        }
        return mapParameters.getYRange();
    }

    public ScaleType getYScaleType() {
        if (mapParameters.getYScaleType() == null) {
            logger.fatal("getYScaleType : yScaleType == null");
        }
        return mapParameters.getYScaleType();
    }

    /**
     * Puts both range modes back to AUTO and clears the undo stack before recomputing. Scale-type
     * modes are not changed here, but computeScales sets them to FIXED if it succeeds.
     */
    public void autoRanges() {
        mapScales.setXRangeMode(MapScales.AUTO);
        mapScales.setYRangeMode(MapScales.AUTO);
        scalesStacks.reset();
        computeScales();
    }

    /**
     * Unlike autoRanges, this keeps the undo stack, so earlier states can still be popped.
     */
    public void autoRangeX() {
        mapScales.setXRangeMode(MapScales.AUTO);
        computeScales();
    }

    public void autoRangeY() {
        mapScales.setYRangeMode(MapScales.AUTO);
        computeScales();
    }

    /**
     * mapScales computes all six values from the plot type, producer and current parameters. On a
     * false return nothing is copied and no event fires. On success each computed value is
     * compared with mapParameters and copied, with its event, only if it differs. For example, if
     * only the z range changed, only fireZRangeChanged fires. This is the only method here that
     * updates z values, and it never pushes onto the undo stack.
     */
    public void computeScales() {
        logger.debug("computeScales");
        boolean ok = mapScales.computeScales(mapPlotType, mapPlotProducer, mapParameters);
        if (!ok) {
            return;
        }

        // The x and y scale types are set to FIXED only after a successful computation.
        mapScales.setXScaleTypeMode(MapScales.FIXED);
        mapScales.setYScaleTypeMode(MapScales.FIXED);

        ScaleType xScaleType = mapScales.getXScaleType();
        if (!xScaleType.equals(mapParameters.getXScaleType())) {
            mapParameters.setXScaleType(xScaleType);
            mapEventSender.fireXScaleTypeChanged(xScaleType);
        }
        ScaleType yScaleType = mapScales.getYScaleType();
        if (!yScaleType.equals(mapParameters.getYScaleType())) {
            mapParameters.setYScaleType(yScaleType);
            mapEventSender.fireYScaleTypeChanged(yScaleType);
        }
        ScaleType zScaleType = mapScales.getZScaleType();
        if (!zScaleType.equals(mapParameters.getZScaleType())) {
            mapParameters.setZScaleType(zScaleType);
            mapEventSender.fireZScaleTypeChanged(zScaleType);
        }
        ValueRange xRange = mapScales.getXRange();
        if (!xRange.equals(mapParameters.getXRange())) {
            mapParameters.setXRange(xRange);
            mapEventSender.fireXRangeChanged(xRange);
        }
        ValueRange yRange = mapScales.getYRange();
        if (!yRange.equals(mapParameters.getYRange())) {
            mapParameters.setYRange(yRange);
            mapEventSender.fireYRangeChanged(yRange);
        }
        ValueRange zRange = mapScales.getZRange();
        if (!zRange.equals(mapParameters.getZRange())) {
            mapParameters.setZRange(zRange);
            mapEventSender.fireZRangeChanged(zRange);
        }
    }

    /**
     * Pairs the given ranges with the scale types currently in mapParameters and pushes them as
     * one undo entry. Nothing else changes and no event fires.
     */
    public void pushOldRanges(ValueRange oldXRange, ValueRange oldYRange) {
        scalesStacks.pushOld(mapParameters.getXScaleType(), oldXRange, mapParameters.getYScaleType(), oldYRange);
    }

    /**
     * Takes a snapshot of the current x/y types and ranges from mapParameters. It must run before
     * those values are overwritten, or the undo entry would hold the new state.
     */
    private void pushOldScales() {
        scalesStacks.pushOld(mapParameters.getXScaleType(), mapParameters.getXRange(), mapParameters.getYScaleType(),
                mapParameters.getYRange());
    }

    /**
     * Restores the latest entry with pushOldOnStack false, so undoing adds no new entry. When the
     * stack is empty it falls back to autoRanges.
     */
    public void popOldScales() {
        MapScalesStacks.Entry r = scalesStacks.popOld();
        if (r != null) {
            ScaleType newXScaleType = r.getXScaleType();
            ScaleType newYScaleType = r.getYScaleType();
            ValueRange newXRange = r.getXRange();
            ValueRange newYRange = r.getYRange();
            setXYScales(newXScaleType, newXRange, newYScaleType, newYRange, false);
        } else {
            autoRanges();
        }
    }

    /**
     * The pushed flag makes sure at most one undo entry is pushed even when both axes change, so a
     * single popOldScales undoes both. For each changed axis the current range goes through
     * ScalesSupport.safeRange, with a flag that says whether the new type is LOG_SCALE. The result
     * replaces the range only if it differs, and its range event fires before the scale-type
     * event.
     */
    public void setXYScalesTypes(ScaleType newXScaleType, ScaleType newYScaleType) {
        logger.debug("setXYScalesTypes");
        boolean pushed = false;
        if (!newXScaleType.equals(mapParameters.getXScaleType())) {
            if (!pushed) {
                pushOldScales();
                pushed = true;
            }
            mapParameters.setXScaleType(newXScaleType);
            mapScales.setXScaleType(newXScaleType);
            mapScales.setXScaleTypeMode(MapScales.FIXED);
            ValueRange newXRange = ScalesSupport.safeRange(mapParameters.getXRange(), ScaleType.LOG_SCALE.equals(newXScaleType));
            if (!newXRange.equals(mapParameters.getXRange())) {
                mapParameters.setXRange(newXRange);
                mapScales.setXRange(newXRange);
                mapEventSender.fireXRangeChanged(newXRange);
            }
            mapEventSender.fireXScaleTypeChanged(newXScaleType);
        }
        if (!newYScaleType.equals(mapParameters.getYScaleType())) {
            if (!pushed) {
                pushOldScales();
                pushed = true;
            }
            mapParameters.setYScaleType(newYScaleType);
            mapScales.setYScaleType(newYScaleType);
            mapScales.setYScaleTypeMode(MapScales.FIXED);
            ValueRange newYRange = ScalesSupport.safeRange(mapParameters.getYRange(), ScaleType.LOG_SCALE.equals(newYScaleType));
            if (!newYRange.equals(mapParameters.getYRange())) {
                mapParameters.setYRange(newYRange);
                mapScales.setYRange(newYRange);
                mapEventSender.fireYRangeChanged(newYRange);
            }
            mapEventSender.fireYScaleTypeChanged(newYScaleType);
        }
    }

    public void setXYRanges(ValueRange newXRange, ValueRange newYRange) {
        setXYRanges(newXRange, newYRange, true);
    }

    /**
     * With pushOldOnStack false the change is not recorded for undo. Otherwise at most one entry
     * is pushed, taken before the first write. For example, if only y differs, one entry is
     * pushed, y is written and marked fixed, and only the y event fires.
     */
    public void setXYRanges(ValueRange newXRange, ValueRange newYRange, boolean pushOldOnStack) {
        logger.debug("setXYRanges(newXRange=" + newXRange + ", newYRange=" + newYRange + ", pushOldOnStack=" + pushOldOnStack + ")");
        boolean pushed = false;
        if (!newXRange.equals(mapParameters.getXRange())) {
            if (pushOldOnStack && !pushed) {
                pushOldScales();
                pushed = true;
            }
            mapParameters.setXRange(newXRange);
            mapScales.setXRange(newXRange);
            mapScales.setXRangeMode(MapScales.FIXED);
            mapEventSender.fireXRangeChanged(newXRange);
        }
        if (!newYRange.equals(mapParameters.getYRange())) {
            if (pushOldOnStack && !pushed) {
                pushOldScales();
                pushed = true;
            }
            mapParameters.setYRange(newYRange);
            mapScales.setYRange(newYRange);
            mapScales.setYRangeMode(MapScales.FIXED);
            mapEventSender.fireYRangeChanged(newYRange);
        }
    }

    /**
     * The old values are captured before any write, because they are pushed afterwards. All four
     * values are written and marked FIXED even when they are equal. Events fire only for values
     * that differ, in this order: x type, y type, x range, y range. The undo entry is pushed only
     * if something changed and pushOldOnStack is true.
     */
    public void setXYScales(ScaleType newXScaleType, ValueRange newXRange, ScaleType newYScaleType, ValueRange newYRange,
            boolean pushOldOnStack) {
        logger.debug("setXYScales(newXScaleType=" + newXScaleType + ", newXRange=" + newXRange + ", newYScaleType=" + newYScaleType
                + ", newYRange=" + newYRange + ", pushOldOnStack=" + pushOldOnStack + ")");
        ScaleType oldXScaleType = mapParameters.getXScaleType();
        ValueRange oldXRange = mapParameters.getXRange();
        ScaleType oldYScaleType = mapParameters.getYScaleType();
        ValueRange oldYRange = mapParameters.getYRange();
        mapParameters.setXScaleType(newXScaleType);
        mapParameters.setXRange(newXRange);
        mapParameters.setYScaleType(newYScaleType);
        mapParameters.setYRange(newYRange);
        mapScales.setXRange(newXRange);
        mapScales.setXRangeMode(MapScales.FIXED);
        mapScales.setYRange(newYRange);
        mapScales.setYRangeMode(MapScales.FIXED);
        mapScales.setXScaleType(newXScaleType);
        mapScales.setXScaleTypeMode(MapScales.FIXED);
        mapScales.setYScaleType(newYScaleType);
        mapScales.setYScaleTypeMode(MapScales.FIXED);
        boolean modified = false;
        if (!newXScaleType.equals(oldXScaleType)) {
            mapEventSender.fireXScaleTypeChanged(newXScaleType);
            modified = true;
        }
        if (!newYScaleType.equals(oldYScaleType)) {
            mapEventSender.fireYScaleTypeChanged(newYScaleType);
            modified = true;
        }
        if (!newXRange.equals(oldXRange)) {
            mapEventSender.fireXRangeChanged(newXRange);
            modified = true;
        }
        if (!newYRange.equals(oldYRange)) {
            mapEventSender.fireYRangeChanged(newYRange);
            modified = true;
        }
        if (modified && pushOldOnStack) {
            this.scalesStacks.pushOld(oldXScaleType, oldXRange, oldYScaleType, oldYRange);
        }
    }

    /**
     * Pushes one undo entry for each call that changes the range. The extend and scroll helpers go
     * through this method, so each of their steps can be undone on its own.
     */
    public void setXRange(ValueRange newXRange) {
        logger.debug("setXRange(newXRange=" + newXRange + ")");
        if (!newXRange.equals(mapParameters.getXRange())) {
            pushOldScales();
            mapParameters.setXRange(newXRange);
            mapScales.setXRange(newXRange);
            mapScales.setXRangeMode(MapScales.FIXED);
            mapEventSender.fireXRangeChanged(newXRange);
        }
    }

    public void setYRange(ValueRange newYRange) {
        logger.debug("setYRange(newYRange=" + newYRange + ")");
        if (!newYRange.equals(mapParameters.getYRange())) {
            pushOldScales();
            mapParameters.setYRange(newYRange);
            mapScales.setYRange(newYRange);
            mapScales.setYRangeMode(MapScales.FIXED);
            mapEventSender.fireYRangeChanged(newYRange);
        }
    }

    /**
     * Works like the x half of setXYScalesTypes: it pushes the old state, switches the type, may
     * adjust the range through safeRange, and fires the range event before the type event.
     */
    public void setXScaleType(ScaleType newXScaleType) {
        logger.debug("setXScaleType(newXScaleType=" + newXScaleType + ")");
        if (!newXScaleType.equals(mapParameters.getXScaleType())) {
            pushOldScales();
            mapParameters.setXScaleType(newXScaleType);
            mapScales.setXScaleType(newXScaleType);
            mapScales.setXScaleTypeMode(MapScales.FIXED);
            ValueRange newXRange = ScalesSupport.safeRange(mapParameters.getXRange(), ScaleType.LOG_SCALE.equals(newXScaleType));
            if (!newXRange.equals(mapParameters.getXRange())) {
                mapParameters.setXRange(newXRange);
                mapScales.setXRange(newXRange);
                mapEventSender.fireXRangeChanged(newXRange);
            }
            mapEventSender.fireXScaleTypeChanged(newXScaleType);
        }
    }

    public void setYScaleType(ScaleType newYScaleType) {
        logger.debug("setYScaleType(newYScaleType=" + newYScaleType + ")");
        if (!newYScaleType.equals(mapParameters.getYScaleType())) {
            pushOldScales();
            mapParameters.setYScaleType(newYScaleType);
            mapScales.setYScaleType(newYScaleType);
            mapScales.setYScaleTypeMode(MapScales.FIXED);
            ValueRange newYRange = ScalesSupport.safeRange(mapParameters.getYRange(), ScaleType.LOG_SCALE.equals(newYScaleType));
            if (!newYRange.equals(mapParameters.getYRange())) {
                mapParameters.setYRange(newYRange);
                mapScales.setYRange(newYRange);
                mapEventSender.fireYRangeChanged(newYRange);
            }
            mapEventSender.fireYScaleTypeChanged(newYScaleType);
        }
    }

    /**
     * Scale.center computes each axis range around the point from that axis's current type and
     * range. Both go through setXYRanges with pushing on, so the move is one undo entry.
     */
    public void centerXYScales(DoublePoint p) {
        setXYRanges(Scale.center(mapParameters.getXScaleType(), mapParameters.getXRange(), p.x),
                Scale.center(mapParameters.getYScaleType(), mapParameters.getYRange(), p.y));
    }

    /**
     * Scale.extendMax builds the new range from the current type, range and proportion, and
     * setXRange applies it. An unchanged result pushes nothing and fires no event. The other
     * extend and scroll helpers follow the same pattern.
     */
    public void extendMaxXScale(final double proportion) {
        setXRange(Scale.extendMax(mapParameters.getXScaleType(), mapParameters.getXRange(), proportion));
    }

    public void extendMaxYScale(final double proportion) {
        setYRange(Scale.extendMax(mapParameters.getYScaleType(), mapParameters.getYRange(), proportion));
    }

    public void extendMinXScale(final double proportion) {
        setXRange(Scale.extendMin(mapParameters.getXScaleType(), mapParameters.getXRange(), proportion));
    }

    public void extendMinYScale(final double proportion) {
        setYRange(Scale.extendMin(mapParameters.getYScaleType(), mapParameters.getYRange(), proportion));
    }

    public void scrollXScale(final double proportion) {
        setXRange(Scale.scroll(mapParameters.getXScaleType(), mapParameters.getXRange(), proportion));
    }

    public void scrollYScale(final double proportion) {
        setYRange(Scale.scroll(mapParameters.getYScaleType(), mapParameters.getYRange(), proportion));
    }

    /**
     * Passes the live mapParameters, not a copy, with null as the second argument.
     */
    public MapPlot getMapPlot() throws MapPlottingException {
        return mapPlotProducer.getMapPlot(mapParameters, null);
    }

    public MapPlotProperty getMapPlotProperty() {
        return mapPlotData.getMapPlotProperty();
    }

    /**
     * Applies saved scales without firing events or pushing onto the undo stack. A null argument
     * leaves that value and its mode as they are, and each applied value is marked FIXED.
     */
    protected void restoreScales(ScaleType xScaleType, ValueRange xRange, ScaleType yScaleType, ValueRange yRange) {
        logger.debug("restoreScales(xScaleType=" + xScaleType + ", xRange=" + xRange + ", yScaleType=" + yScaleType + ", yRange=" + yRange
                + ")");
        if (xScaleType != null) {
            mapParameters.setXScaleType(xScaleType);
            mapScales.setXScaleType(xScaleType);
            mapScales.setXScaleTypeMode(MapScales.FIXED);
        }
        if (yScaleType != null) {
            mapParameters.setYScaleType(yScaleType);
            mapScales.setYScaleType(yScaleType);
            mapScales.setYScaleTypeMode(MapScales.FIXED);
        }
        if (xRange != null) {
            mapParameters.setXRange(xRange);
            mapScales.setXRange(xRange);
            mapScales.setXRangeMode(MapScales.FIXED);
        }
        if (yRange != null) {
            mapParameters.setYRange(yRange);
            mapScales.setYRange(yRange);
            mapScales.setYRangeMode(MapScales.FIXED);
        }
    }

}
