package org.brametro.math;

import java.io.Serializable;

/**
 * A closed range [min, max] of doubles. A range whose minimum is above its maximum (or NaN) is
 * empty; {@link #EMPTY} is the empty range.
 */
public class DoubleRange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Bounds reversed so that isEmpty holds; equals treats every empty range as equal to this one.
     */
    public static final DoubleRange EMPTY = new DoubleRange(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);

    /** All doubles. */
    public static final DoubleRange INFINITY = new DoubleRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

    /** All strictly positive doubles. */
    public static final DoubleRange POSITIVE_INFINITY = new DoubleRange(Double.MIN_VALUE, Double.POSITIVE_INFINITY);

    /**
     * Gathers numbers and gives the smallest range holding them; NaN is skipped, and nothing added
     * gives {@link DoubleRange#EMPTY}.
     */
    public static class Builder {

        private double min = Double.POSITIVE_INFINITY;
        private double max = Double.NEGATIVE_INFINITY;
        /**
         * Lets getResult hand back the shared EMPTY instance when no number was added.
         */
        private boolean empty = true;

        public void addInRange(double d) {
            // NaN fails both comparisons below, so without this return a lone NaN would clear the
            // empty flag while leaving the bounds at their start values.
            if (Double.isNaN(d)) {
                return;
            }
            if (d < min) {
                min = d;
            }
            if (d > max) {
                max = d;
            }
            empty = false;
        }

        public void addInRange(DoubleRange r) {
            if (r == null || r.isEmpty()) {
                return;
            }
            // The range is closed, so adding its two bounds covers all of it.
            addInRange(r.getMin());
            addInRange(r.getMax());
        }

        public DoubleRange getResult() {
            return empty ? EMPTY : new DoubleRange(min, max);
        }
    }

    private final double min;
    private final double max;

    public DoubleRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /** The range holding the single value. */
    public DoubleRange(double value) {
        this(value, value);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public boolean isEmpty() {
        // Written as a negation so that a NaN bound, which fails every comparison, also makes the
        // range empty.
        return !(min <= max);
    }

    /** Whether the range holds exactly one value. */
    public boolean isPoint() {
        // min == max implies min <= max, so an empty range is never a point.
        return min == max;
    }

    /** max - min; 0 when empty. */
    public double length() {
        return isEmpty() ? 0.0 : max - min;
    }

    public boolean isInRange(double d) {
        // False for every d when the range is empty.
        return min <= d && d <= max;
    }

    /** Whether the given range lies inside this one. */
    public boolean isInRange(DoubleRange r) {
        // The empty range lies inside every range, an empty one included.
        if (r.isEmpty()) {
            return true;
        }
        return min <= r.min && r.max <= max;
    }

    public DoubleRange intersection(DoubleRange r) {
        if (isEmpty() || r.isEmpty()) {
            return EMPTY;
        }
        double a = Math.max(min, r.min);
        double b = Math.min(max, r.max);
        // a > b when the ranges do not overlap: [0, 1] and [2, 3] give a = 2, b = 1.
        return a <= b ? new DoubleRange(a, b) : EMPTY;
    }

    /** The smallest range holding both ranges. */
    public DoubleRange union(DoubleRange r) {
        if (isEmpty()) {
            return r;
        }
        if (r.isEmpty()) {
            return this;
        }
        return new DoubleRange(Math.min(min, r.min), Math.max(max, r.max));
    }

    /** The strictly positive values of this range. */
    public DoubleRange positivePart() {
        return intersection(POSITIVE_INFINITY);
    }

    /** The range multiplied by a number (bounds swapped for a negative number). */
    public DoubleRange scalMult(double coeff) {
        if (isEmpty()) {
            return EMPTY;
        }
        double a = min * coeff;
        double b = max * coeff;
        return a <= b ? new DoubleRange(a, b) : new DoubleRange(b, a);
    }

    /**
     * n values from min to max, bounds included, evenly spaced. One value gives the middle, an
     * empty range no value.
     */
    public double[] buildLinSpacedValues(int n) {
        if (isEmpty() || n <= 0) {
            return new double[0];
        }
        // A point range gives one value whatever n is.
        if (n == 1 || isPoint()) {
            return new double[]{n == 1 ? (min + max) / 2 : min};
        }
        double[] result = new double[n];
        // [0, 10] with n = 5 gives a step of 2.5 and the values 0, 2.5, 5, 7.5, 10.
        double step = (max - min) / (n - 1);
        for (int i = 0; i < n; i++) {
            result[i] = min + i * step;
        }
        // Set exactly, as min + (n - 1) * step may differ from max by rounding.
        result[n - 1] = max;
        return result;
    }

    /**
     * n values from min to max, bounds included, evenly spaced on a logarithmic scale; only the
     * strictly positive part of the range counts.
     */
    public double[] buildLogSpacedValues(int n) {
        DoubleRange p = positivePart();
        // An infinite maximum would give an infinite logarithm; the minimum of the positive part
        // is at least Double.MIN_VALUE, so its logarithm is finite.
        if (p.isEmpty() || n <= 0 || Double.isInfinite(p.max)) {
            return new double[0];
        }
        double lmin = Math.log10(p.min);
        double lmax = Math.log10(p.max);
        if (n == 1 || p.isPoint()) {
            return new double[]{n == 1 ? Math.pow(10.0, (lmin + lmax) / 2) : p.min};
        }
        double[] result = new double[n];
        // [1, 1000] with n = 4 gives lmin 0, lmax 3, step 1 and the values 1, 10, 100, 1000.
        double step = (lmax - lmin) / (n - 1);
        for (int i = 0; i < n; i++) {
            result[i] = Math.pow(10.0, lmin + i * step);
        }
        // Both ends restored exactly, since pow may round.
        result[0] = p.min;
        result[n - 1] = p.max;
        return result;
    }

    public double[] buildSpacedValues(int n, boolean log) {
        return log ? buildLogSpacedValues(n) : buildLinSpacedValues(n);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DoubleRange)) {
            return false;
        }
        DoubleRange r = (DoubleRange) o;
        // Every empty range equals every other, whatever its bounds; hashCode gives 0 to all of
        // them to match.
        if (isEmpty() && r.isEmpty()) {
            return true;
        }
        // Double.compare tells 0.0 from -0.0, so [-0.0, 1] and [0.0, 1] are not equal;
        // Double.hashCode agrees.
        return Double.compare(min, r.min) == 0 && Double.compare(max, r.max) == 0;
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : Double.hashCode(min) * 31 + Double.hashCode(max);
    }

    @Override
    public String toString() {
        return isEmpty() ? "[]" : "[" + min + ", " + max + "]";
    }
}
