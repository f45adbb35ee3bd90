/*
 * Collects the smallest and largest x and y values of the plots visited. The four bounds persist
 * across visits, so visiting several plots with one instance gives ranges covering all of them,
 * read afterwards with getXRange and getYRange. Each plot kind feeds its values through the addX
 * and addY overloads, which skip nulls and empty values and unfold a range into its two ends.
 * Values are ordered with compareTo.
 */
package org.brametro.janis.ui.viewer.plotter.plots;

import org.brametro.janis.view.plot.ContinuousPlot;
import org.brametro.janis.view.plot.ContinuousPlot2;
import org.brametro.janis.view.plot.PlotVisitor;
import org.brametro.janis.view.plot.PonctualPlot;
import org.brametro.janis.view.plot.RaysPlot;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/**
 * Gathers the x and y ranges covered by the points of the visited plots.
 */
public class PlotRangesVisitor implements PlotVisitor {

    /**
     * The first value met sets both the min and the max, so xMin and xMax are either both null or
     * both set, and likewise yMin and yMax.
     */
    private Value xMin, xMax, yMin, yMax;

    public PlotRangesVisitor() {
    }

    /** The range of all x met, or ValueRange.EMPTY when no point was met. */
    public ValueRange getXRange() {
        return (xMin == null) ? ValueRange.EMPTY : new ValueRange(xMin, xMax);
    }

    /** The range of all y met, or ValueRange.EMPTY when no point was met. */
    public ValueRange getYRange() {
        return (yMin == null) ? ValueRange.EMPTY : new ValueRange(yMin, yMax);
    }

    private void addX(Value v) {
        if (v == null) return;
        // Comparisons are strict, so among equal values the first one met is kept.
        if (xMin == null || v.compareTo(xMin) < 0) xMin = v;
        if (xMax == null || v.compareTo(xMax) > 0) xMax = v;
    }

    private void addY(Value v) {
        if (v == null) return;
        if (yMin == null || v.compareTo(yMin) < 0) yMin = v;
        if (yMax == null || v.compareTo(yMax) > 0) yMax = v;
    }

    private void addX(AbstractValue v) {
        if (v == null || v.isEmpty()) return;
        if (v.isRange()) {
            addX(v.getRange().getMin());
            addX(v.getRange().getMax());
        } else {
            addX(v.getValue());
        }
    }

    private void addY(AbstractValue v) {
        if (v == null || v.isEmpty()) return;
        if (v.isRange()) {
            addY(v.getRange().getMin());
            addY(v.getRange().getMax());
        } else {
            addY(v.getValue());
        }
    }

    /** Only y is known, per pixel column. */
    public void visitContinuousPlot(ContinuousPlot plot) {
        // Only y is added, so a continuous plot leaves the x range unchanged.
        for (ValueRange r : plot.getYRanges()) {
            if (!r.isEmpty()) {
                addY(r.getMin());
                addY(r.getMax());
            }
        }
    }

    public void visitContinuousPlot2(ContinuousPlot2 plot) {
        ContinuousPlot2.Path path = plot.getPath();
        int n = path.getNbSegments();
        // An empty path adds nothing.
        if (n <= 0) return;
        double[] xs = path.getSegmentsXs();
        double[] ys = path.getSegmentsYs();
        // The bounds start at +infinity and -infinity and NaN entries are skipped; for xs {NaN, 2,
        // 5} they end as 2 and 5.
        double x0 = Double.POSITIVE_INFINITY, x1 = Double.NEGATIVE_INFINITY;
        double y0 = Double.POSITIVE_INFINITY, y1 = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            if (!Double.isNaN(xs[i])) {
                x0 = Math.min(x0, xs[i]);
                x1 = Math.max(x1, xs[i]);
            }
            if (!Double.isNaN(ys[i])) {
                y0 = Math.min(y0, ys[i]);
                y1 = Math.max(y1, ys[i]);
            }
        }
        Unit xUnit = plot.getXUnit();
        Unit yUnit = plot.getYUnit();
        // Stays false when every x was NaN, since x0 is still +infinity, so nothing is added.
        if (x0 <= x1) {
            addX(new DoubleValue(x0, xUnit));
            addX(new DoubleValue(x1, xUnit));
        }
        if (y0 <= y1) {
            addY(new DoubleValue(y0, yUnit));
            addY(new DoubleValue(y1, yUnit));
        }
    }

    public void visitPonctualPlot(PonctualPlot plot) {
        AbstractValue[] xs = plot.getXPositions();
        AbstractValue[] ys = plot.getYPositions();
        // x and y are gathered independently, so the two arrays need not have the same length.
        for (int i = 0; i < xs.length; i++) addX(xs[i]);
        for (int i = 0; i < ys.length; i++) addY(ys[i]);
    }

    public void visitRaysPlot(RaysPlot plot) {
        for (Value v : plot.getXPositions()) addX(v);
        for (Value v : plot.getYValues()) addY(v);
    }
}
