/*
 * Holds one non-null bound and its sign text, and answers the value queries as a single value
 * rather than a range. getRange gives a point range at the bound, and both text forms put the sign
 * first. The subclasses pick the sign and handle scaling.
 */
package org.brametro.math.units;

import java.text.DecimalFormat;

/**
 * A bound alone ({@link ValueMin} or {@link ValueMax}): it stands for its bound, written after
 * its sign ("&gt;" or "&lt;").
 */
abstract class ValueBound extends AbstractValue {

    private static final long serialVersionUID = 1L;

    private final Value bound;
    private final String sign;

    ValueBound(Value bound, String sign) {
        if (bound == null) {
            throw new IllegalArgumentException("null bound");
        }
        this.bound = bound;
        this.sign = sign;
    }

    String getSign() {
        return sign;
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
        return bound;
    }

    @Override
    public ValueRange getRange() {
        // A point range [bound, bound], so range builders and range tests see the bound alone.
        return new ValueRange(bound, bound);
    }

    @Override
    public String toString(DecimalFormat df) {
        return sign + ValueFormat.format(bound, df);
    }

    @Override
    public String toString() {
        return sign + bound;
    }

    @Override
    public boolean equals(Object o) {
        // Only the class and bound are compared; each shown subclass passes a fixed sign, so the
        // same class means the same sign.
        return o != null && o.getClass() == getClass() && ((ValueBound) o).bound.equals(bound);
    }

    @Override
    public int hashCode() {
        return bound.hashCode() + sign.hashCode();
    }
}
