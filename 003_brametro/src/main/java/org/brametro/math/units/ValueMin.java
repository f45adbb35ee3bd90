package org.brametro.math.units;

import java.text.DecimalFormat;

/**
 * A lower bound only: the quantity is at least this value. It stands for its bound.
 */
public final class ValueMin extends AbstractValue {

    private static final long serialVersionUID = 1L;

    private final Value min;

    public ValueMin(Value min) {
        if (min == null) {
            throw new IllegalArgumentException("null min");
        }
        this.min = min;
    }

    public Value getMin() {
        return min;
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
        return min;
    }

    @Override
    public ValueRange getRange() {
        return new ValueRange(min, min);
    }

    @Override
    public AbstractValue scalMult(double coeff) {
        Value v = min.multiply(coeff);
        return coeff < 0 ? new ValueMax(v) : new ValueMin(v);
    }

    @Override
    public String toString(DecimalFormat df) {
        return ">" + ValueFormat.format(min, df);
    }

    @Override
    public String toString() {
        return ">" + min;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueMin && ((ValueMin) o).min.equals(min);
    }

    @Override
    public int hashCode() {
        return min.hashCode() + 1;
    }
}
