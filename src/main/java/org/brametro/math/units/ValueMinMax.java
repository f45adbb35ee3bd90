/*
 * Holds a non-null minimum and maximum that are reported as a range. getValue gives their
 * midpoint, getRange gives the pair, scalMult scales both ends, and the text forms show "[min,
 * max]".
 */
package org.brametro.math.units;

import java.text.DecimalFormat;

/**
 * A quantity known to lie between two values (an EXFOR MIN/MAX pair). It stands for the middle of
 * its range.
 */
public final class ValueMinMax extends AbstractValue {

    private static final long serialVersionUID = 1L;

    private final Value min;
    private final Value max;

    public ValueMinMax(Value min, Value max) {
        // Only nulls are rejected. A pair with min above max is stored as given.
        if (min == null || max == null) {
            throw new IllegalArgumentException("null bound");
        }
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isRange() {
        return true;
    }

    /** The middle of the range, in the unit of the minimum. */
    @Override
    public Value getValue() {
        // The bounds are added, then halved. For example, 2 MeV and 4 MeV give 6 MeV, then 3 MeV.
        return min.add(max).multiply(0.5);
    }

    @Override
    public ValueRange getRange() {
        return new ValueRange(min, max);
    }

    @Override
    public AbstractValue scalMult(double coeff) {
        Value a = min.multiply(coeff);
        Value b = max.multiply(coeff);
        // A negative coefficient reverses the order, so the ends are swapped to keep the smaller
        // first. For example, [1, 3] times -2 gives -2 and -6, stored as [-6, -2].
        return coeff < 0 ? new ValueMinMax(b, a) : new ValueMinMax(a, b);
    }

    @Override
    public String toString(DecimalFormat df) {
        return "[" + ValueFormat.format(min, df) + ", " + ValueFormat.format(max, df) + "]";
    }

    @Override
    public String toString() {
        return "[" + min + ", " + max + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValueMinMax)) {
            return false;
        }
        ValueMinMax v = (ValueMinMax) o;
        return v.min.equals(min) && v.max.equals(max);
    }

    @Override
    public int hashCode() {
        // The factor 31 keeps the order of the bounds in the hash, as equals does.
        return min.hashCode() * 31 + max.hashCode();
    }
}
