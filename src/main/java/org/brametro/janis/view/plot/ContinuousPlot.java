package org.brametro.janis.view.plot;

import org.brametro.math.units.ValueRange;

/**
 * A continuous curve sampled on the pixel columns of the plot: for each column, the range of y
 * values the curve crosses there, and optionally the range of its errors. An empty range means
 * the curve has no value in that column.
 * 
 * @deprecated replaced by ContinuousPlot2, which keeps the points in data units.
 */
@Deprecated
public class ContinuousPlot extends Plot {

    /**
     * yErrors may be null. When it is given, normalize scales it the same way as yRanges.
     */
    private final ValueRange[] yRanges;
    private final ValueRange[] yErrors;

    public ContinuousPlot(ValueRange[] yRanges, ValueRange[] yErrors) {
        this.yRanges = yRanges;
        this.yErrors = yErrors;
    }

    @Override
    public int getType() {
        return CONTINUOUS;
    }

    @Override
    public void accept(PlotVisitor visitor) {
        visitor.visitContinuousPlot(this);
    }

    /** Empty when no column holds a value. */
    @Override
    public boolean isEmpty() {
        // Every column must hold a range, empty or not. A null element throws NullPointerException
        // here.
        for (ValueRange r : yRanges)
            if (!r.isEmpty()) return false;
        return true;
    }

    /** Returns a new plot whose ranges are multiplied by factor. */
    @Override
    public Plot normalize(double factor) {
        ValueRange[] ranges = new ValueRange[yRanges.length];
        for (int i = 0; i < ranges.length; i++)
            ranges[i] = yRanges[i].isEmpty() ? yRanges[i] : yRanges[i].scalMult(factor);
        ValueRange[] errors = null;
        if (yErrors != null) {
            errors = new ValueRange[yErrors.length];
            for (int i = 0; i < errors.length; i++)
                errors[i] = yErrors[i].isEmpty() ? yErrors[i] : yErrors[i].scalMult(factor);
        }
        // The original plot is left unchanged.
        return new ContinuousPlot(ranges, errors);
    }

    /** One range per pixel column. */
    public ValueRange[] getYRanges() {
        // This is the internal array, not a copy, so changes to it show in this plot.
        return yRanges;
    }

    /** One error range per pixel column, or null without errors. */
    public ValueRange[] getYErrors() {
        return yErrors;
    }

    @Override
    public String toString() {
        return "ContinuousPlot[" + yRanges.length + " columns" + (yErrors == null ? "" : ", with errors") + "]";
    }
}
