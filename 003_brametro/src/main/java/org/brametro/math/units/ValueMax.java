package org.brametro.math.units;

import java.text.DecimalFormat;

/**
 * An upper bound only: the quantity is at most this value. It stands for its bound.
 */
public final class ValueMax extends AbstractValue {

    private static final long serialVersionUID = 1L;

    private final Value max;

    public ValueMax(Value max) {
        if (max == null) {
            throw new IllegalArgumentException("null max");
        }
        this.max = max;
    }

    public Value getMax() {
        return max;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isRange() {
        return false;
    }

    @Override
    public Value getValue() {
        return max;
    }

    @Override
    public ValueRange getRange() {
        return new ValueRange(max, max);
    }

    @Override
    public AbstractValue scalMult(double coeff) {
        Value v = max.multiply(coeff);
        return coeff < 0 ? new ValueMin(v) : new ValueMax(v);
    }

    @Override
    public String toString(DecimalFormat df) {
        return "<" + ValueFormat.format(max, df);
    }

    @Override
    public String toString() {
        return "<" + max;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueMax && ((ValueMax) o).max.equals(max);
    }

    @Override
    public int hashCode() {
        return max.hashCode() + 2;
    }
}
