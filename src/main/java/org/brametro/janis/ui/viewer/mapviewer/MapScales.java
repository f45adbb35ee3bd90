package org.brametro.janis.ui.viewer.mapviewer;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.brametro.janis.ui.viewer.common.ScalesSupport;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.map.MapPlot;
import org.brametro.janis.view.map.MapPlotGrid;
import org.brametro.janis.view.map.MapPlotProducer;
import org.brametro.janis.view.map.MapPlotType;
import org.brametro.janis.view.map.MapPlotVisitor;
import org.brametro.janis.view.map.MapPlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.ValueRange;

/**
 * Remembers the user's choices for the ranges and scale types of a map (mode 1 automatic, 2
 * fixed by the user) and computes the automatic ones from the data: X and Y from the ranges the
 * producer gives, Z from the values of its map within them.
 */
public class MapScales implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private static final Logger logger = Logger.getLogger(MapScales.class);

    /**
     * These are the values of the four mode fields. Only AUTO is ever tested, so any other value
     * acts as fixed.
     */
    public static final int AUTO = 1;
    public static final int FIXED = 2;

    /** Ratio of the bounds above which an automatic scale of positive values is logarithmic. */
    private static final double LOG_RATIO = 1000;

    private int xRangeMode = AUTO;
    private int yRangeMode = AUTO;
    private int xScaleTypeMode = AUTO;
    private int yScaleTypeMode = AUTO;

    private ValueRange xRange = null;
    private ValueRange yRange = null;
    private ValueRange zRange = null;
    private ScaleType xScaleType = null;
    private ScaleType yScaleType = null;
    private ScaleType zScaleType = null;

    public MapScales() {
    }

    public void setXRangeMode(int mode) {
        xRangeMode = mode;
    }

    public void setYRangeMode(int mode) {
        yRangeMode = mode;
    }

    public void setXScaleTypeMode(int mode) {
        xScaleTypeMode = mode;
    }

    public void setYScaleTypeMode(int mode) {
        yScaleTypeMode = mode;
    }

    public boolean isXRangeModeAuto() {
        return xRangeMode == AUTO;
    }

    public boolean isYRangeModeAuto() {
        return yRangeMode == AUTO;
    }

    public boolean isXScaleTypeModeAuto() {
        return xScaleTypeMode == AUTO;
    }

    public boolean isYScaleTypeModeAuto() {
        return yScaleTypeMode == AUTO;
    }

    public ValueRange getXRange() {
        return xRange;
    }

    public ValueRange getYRange() {
        return yRange;
    }

    public ValueRange getZRange() {
        return zRange;
    }

    public ScaleType getXScaleType() {
        return xScaleType;
    }

    public ScaleType getYScaleType() {
        return yScaleType;
    }

    public ScaleType getZScaleType() {
        return zScaleType;
    }

    public void setXRange(ValueRange range) {
        xRange = range;
    }

    public void setYRange(ValueRange range) {
        yRange = range;
    }

    public void setXScaleType(ScaleType scaleType) {
        xScaleType = scaleType;
    }

    public void setYScaleType(ScaleType scaleType) {
        yScaleType = scaleType;
    }

    /** The scale a range of data looks best on, among the allowed ones. */
    private static ScaleType chooseScaleType(ScaleType preferred, java.util.Set<ScaleType> allowed, ValueRange range) {
        // A scale type set by the plot type wins over the data. A null allowed set means every
        // type is allowed.
        if (preferred != null) return preferred;
        boolean logAllowed = allowed == null || allowed.contains(ScaleType.LOG_SCALE);
        // Log is picked only for a positive minimum, with both bounds read in the unit of the max.
        // Example: 0.1 to 500 gives a ratio of 5000, so log; 1 to 999 stays linear.
        if (logAllowed && range != null && !range.isEmpty() && range.getMin().getSign() > 0) {
            double min = range.getMin().doubleValue(range.getMax().getUnit());
            double max = range.getMax().doubleValue(range.getMax().getUnit());
            if (max / min >= LOG_RATIO) return ScaleType.LOG_SCALE;
        }
        return ScaleType.LIN_SCALE;
    }

    /** Gathers the Z values of a grid, NaN left out. */
    private static class ZRangeVisitor implements MapPlotVisitor {
        /**
         * These starting values stay when no finite value is seen, so min > max then means an
         * empty map. grid stays null when no grid was visited.
         */
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        MapPlotGrid grid;

        public void visitMapPlotGrid(MapPlotGrid plot) {
            grid = plot;
            for (double[] row : plot.getZValues()) {
                if (row == null) continue;
                for (double z : row) {
                    // Infinite values are skipped like NaN, so they cannot stretch the Z range.
                    if (Double.isNaN(z) || Double.isInfinite(z)) continue;
                    min = Math.min(min, z);
                    max = Math.max(max, z);
                }
            }
        }
    }

    /**
     * Computes the scales: automatic scale types and ranges are recomputed, fixed ones kept. The
     * Z range is the one the producer gives, else that of the map values (a little wider when
     * they are all equal). Returns false,
     * changing nothing, when the producer gives no X or Y range or no map.
     */
    public boolean computeScales(MapPlotType mapPlotType, MapPlotProducer producer, MapPlottingPlotterParameters mapParameters) {
        ValueRange newXRange;
        ValueRange newYRange;
        try {
            // This is a copy, so asking the producer for ranges leaves the viewer's parameters
            // untouched.
            MapPlottingPlotterParameters params = new MapPlottingPlotterParameters(mapParameters);
            // A null stored range is taken from the producer even in fixed mode.
            newXRange = (xRangeMode == AUTO || xRange == null) ? producer.getXRange(params, null) : xRange;
            newYRange = (yRangeMode == AUTO || yRange == null) ? producer.getYRange(params, null) : yRange;
        } catch (RenderingException e) {
            logger.error("computeScales", e);
            return false;
        }
        // Returning here, before any field is set, keeps the previous scales.
        if (newXRange == null || newXRange.isEmpty() || newYRange == null || newYRange.isEmpty()) return false;

        ScaleType newXScaleType = (xScaleTypeMode == AUTO || xScaleType == null)
            ? chooseScaleType(mapPlotType.getXScaleType(), mapPlotType.getAllowedXScaleTypes(), newXRange) : xScaleType;
        ScaleType newYScaleType = (yScaleTypeMode == AUTO || yScaleType == null)
            ? chooseScaleType(mapPlotType.getYScaleType(), mapPlotType.getAllowedYScaleTypes(), newYRange) : yScaleType;
        // The ranges are made safe only after the scale types are known, since the log flag
        // depends on them.
        newXRange = ScalesSupport.safeRange(newXRange, ScaleType.LOG_SCALE.equals(newXScaleType));
        newYRange = ScalesSupport.safeRange(newYRange, ScaleType.LOG_SCALE.equals(newYScaleType));

        // The map is computed over the new X and Y ranges and types, so the Z values found are
        // those that will be shown.
        MapPlottingPlotterParameters params = new MapPlottingPlotterParameters(mapParameters);
        params.setXScaleType(newXScaleType);
        params.setYScaleType(newYScaleType);
        params.setXRange(newXRange);
        params.setYRange(newYRange);
        MapPlot plot;
        try {
            plot = producer.getMapPlot(params, null);
        } catch (RenderingException e) {
            logger.error("computeScales", e);
            return false;
        }
        if (plot == null) return false;
        // The Z scale type never comes from the data: it is the plot type's, else linear.
        ScaleType newZScaleType = (mapPlotType.getZScaleType() != null) ? mapPlotType.getZScaleType() : ScaleType.LIN_SCALE;
        // The producer knows the range its values can take (e.g. -1..+1 for correlations), so the
        // colors keep their meaning from a map to another; when it cannot tell, the values shown
        // give the range.
        ValueRange newZRange = null;
        try {
            newZRange = producer.getZRange();
        } catch (RenderingException e) {
            // A failure here is not an error: the range falls back to the map values.
            logger.debug("computeScales : no Z range from the producer", e);
        }
        if (newZRange != null && !newZRange.isEmpty()) {
            if (newZRange.isPoint()) newZRange = ScalesSupport.enlargeRange(newZRange, false);
        } else {
            newZRange = computeZRange(plot, mapPlotType);
        }
        newZRange = ScalesSupport.safeRange(newZRange, ScaleType.LOG_SCALE.equals(newZScaleType));

        // All six fields are assigned only here, after every step that can return false.
        xScaleType = newXScaleType;
        yScaleType = newYScaleType;
        zScaleType = newZScaleType;
        xRange = newXRange;
        yRange = newYRange;
        zRange = newZRange;
        return true;
    }

    /**
     * The range of the values of the grids of the plot ([0, 1] when there is none).
     */
    private static ValueRange computeZRange(MapPlot plot, MapPlotType mapPlotType) {
        ZRangeVisitor zVisitor = new ZRangeVisitor();
        plot.accept(zVisitor);
        ValueRange newZRange;
        if (zVisitor.grid == null || zVisitor.min > zVisitor.max) {
            newZRange = new ValueRange(new DoubleValue(0, mapPlotType.getZDimension().getUnit()),
                new DoubleValue(1, mapPlotType.getZDimension().getUnit()));
        } else {
            newZRange = new ValueRange(new DoubleValue(zVisitor.min, zVisitor.grid.getZUnit()),
                new DoubleValue(zVisitor.max, zVisitor.grid.getZUnit()));
            if (newZRange.isPoint()) newZRange = ScalesSupport.enlargeRange(newZRange, false);
        }
        return newZRange;
    }
}
