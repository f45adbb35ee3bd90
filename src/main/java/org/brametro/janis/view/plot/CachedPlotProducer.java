/*
 * Wraps a PlotProducer and keeps its answers, so repeated requests with equal parameters skip the
 * wrapped producer. Plots, automatic X ranges, automatic Y ranges and Y ranges each have their own
 * map, keyed by a CacheKey of the plotter or viewer parameters, the data parameters and, where it
 * matters, the X range; the plot type and default plot property are each kept once. Serialization
 * writes only the wrapped producer; every cache is transient and is rebuilt empty when read back.
 */
package org.brametro.janis.view.plot;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.brametro.janis.view.CachedProducer2D;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.SoftHashMap;

/** A PlotProducer with cached values. */
public class CachedPlotProducer extends CachedProducer2D implements PlotProducer, Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The producer every cache miss is forwarded to; it is the only state this class writes when
     * serialized.
     */
    private PlotProducer pp;

    private transient PlotType cachedPlotType;
    private transient PlotProperty cachedDefaultPlotProperty;
    private transient SoftHashMap<CacheKey, Plot> cachePlots;
    private transient SoftHashMap<CacheKey, ValueRange> cacheAutomaticXRanges;
    private transient SoftHashMap<CacheKey, ValueRange> cacheAutomaticYRanges;
    private transient SoftHashMap<CacheKey, ValueRange> cacheYRanges;

    public CachedPlotProducer(PlotProducer pp) {
        super(pp);
        this.pp = pp;
        initCaches();
    }

    /**
     * Called by the constructor and by readObject, because transient fields come back null after
     * deserialization and every getter would then fail on a null map.
     */
    private void initCaches() {
        cachedPlotType = null;
        cachedDefaultPlotProperty = null;
        cachePlots = new SoftHashMap<CacheKey, Plot>(0);
        cacheAutomaticXRanges = new SoftHashMap<CacheKey, ValueRange>(0);
        cacheAutomaticYRanges = new SoftHashMap<CacheKey, ValueRange>(0);
        cacheYRanges = new SoftHashMap<CacheKey, ValueRange>(0);
    }

    /**
     * Writes only pp, without defaultWriteObject, so readObject must read exactly this one object
     * back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(pp);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        pp = (PlotProducer) in.readObject();
        initCaches();
    }

    public Plot getPlot(PlottingPlotterParameters plotterParameters, RenderingDataParameters dataParameters)
        throws PlottingException {
        // The X range slot is null here; plots and automatic X ranges use the same key shape but
        // sit in separate maps, so they never collide.
        CacheKey key = new CacheKey(plotterParameters, dataParameters, null);
        Plot result = cachePlots.get(key);
        if (result != null) return result;
        result = pp.getPlot(plotterParameters, dataParameters);
        // A null answer is not stored, so later calls ask pp again; an exception from pp
        // propagates and leaves the cache unchanged.
        if (result != null) cachePlots.put(key, result);
        return result;
    }

    public PlotType getPlotTypeNeeded() throws PlottingException {
        // Asked once, then kept for the life of this object; a null answer is asked for again on
        // the next call.
        if (cachedPlotType == null) cachedPlotType = pp.getPlotTypeNeeded();
        return cachedPlotType;
    }

    public ValueRange getYRange(RenderingViewer2DParameters viewerParameters, RenderingDataParameters dataParameters,
                                ValueRange xRange) throws RenderingException {
        // Keyed with viewer parameters instead of plotter parameters, and stored in its own map.
        CacheKey key = new CacheKey(viewerParameters, dataParameters, xRange);
        ValueRange result = cacheYRanges.get(key);
        if (result != null) return result;
        result = pp.getYRange(viewerParameters, dataParameters, xRange);
        if (result != null) cacheYRanges.put(key, result);
        return result;
    }

    /**
     * Each caller gets its own copy, so changing it does not change the producer's default.
     */
    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        if (cachedDefaultPlotProperty == null) cachedDefaultPlotProperty = pp.getDefaultPlotProperty();
        return (PlotProperty) cachedDefaultPlotProperty.newInstance();
    }

    public ValueRange getAutomaticXRange(PlottingPlotterParameters plotterParameters,
                                         RenderingDataParameters dataParameters) throws PlottingException {
        CacheKey key = new CacheKey(plotterParameters, dataParameters, null);
        ValueRange result = cacheAutomaticXRanges.get(key);
        if (result != null) return result;
        result = pp.getAutomaticXRange(plotterParameters, dataParameters);
        if (result != null) cacheAutomaticXRanges.put(key, result);
        return result;
    }

    public ValueRange getAutomaticYRange(PlottingPlotterParameters plotterParameters,
                                         RenderingDataParameters dataParameters, ValueRange xRange) throws PlottingException {
        // Unlike the automatic X range, this range depends on the X range shown, so the same data
        // with another X range is a separate entry.
        CacheKey key = new CacheKey(plotterParameters, dataParameters, xRange);
        ValueRange result = cacheAutomaticYRanges.get(key);
        if (result != null) return result;
        result = pp.getAutomaticYRange(plotterParameters, dataParameters, xRange);
        if (result != null) cacheAutomaticYRanges.put(key, result);
        return result;
    }
}
