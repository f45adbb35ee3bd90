/*
 * A unit value backed by a primitive double. Each arithmetic method converts the other operand
 * into this value's unit and returns a new DoubleValue in that unit.
 */
package org.brametro.math.units;

import java.math.BigDecimal;

/**
 * A double with its unit.
 */
public final class DoubleValue extends Value {

    private static final long serialVersionUID = 1L;

    private final double value;

    public DoubleValue(double value, Unit unit) {
        super(unit);
        this.value = value;
    }

    /** A pure number (dimensionless). */
    public DoubleValue(double value) {
        this(value, Unit.DIMENSIONLESS);
    }

    @Override
    public double doubleValue(Unit u) {
        return getUnit().convert(value, u);
    }

    @Override
    public BigDecimal bigDecimalValue(Unit u) {
        if (!isFinite()) {
            throw new NumberFormatException("Not a finite number : " + value);
        }
        // Goes through Double.toString so that 0.1 becomes the decimal 0.1 rather than its exact
        // binary expansion; NaN and the infinities have no decimal form and are refused above.
        return getUnit().convert(new BigDecimal(Double.toString(value)), u);
    }

    @Override
    public int getSign() {
        // Math.signum of NaN is NaN, which the int cast turns into 0.
        return (int) Math.signum(value);
    }

    @Override
    public Value convertToValue(Unit u) {
        return new DoubleValue(doubleValue(u), u);
    }

    @Override
    public Value abs() {
        // This also catches -0.0, since 1 / -0.0 is negative infinity, so a zero always comes back
        // as +0.0.
        return value < 0 || (value == 0.0 && 1 / value < 0) ? new DoubleValue(Math.abs(value), getUnit()) : this;
    }

    @Override
    public Value multiply(double d) {
        return new DoubleValue(value * d, getUnit());
    }

    @Override
    public Value add(Value v) {
        return new DoubleValue(value + v.doubleValue(getUnit()), getUnit());
    }

    @Override
    public Value subtract(Value v) {
        return new DoubleValue(value - v.doubleValue(getUnit()), getUnit());
    }

    @Override
    boolean isFinite() {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DoubleValue)) {
            return false;
        }
        DoubleValue v = (DoubleValue) o;
        // Double.compare makes NaN equal to NaN and 0.0 different from -0.0, matching
        // Double.hashCode below.
        return Double.compare(v.value, value) == 0 && v.getUnit().equals(getUnit());
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value) * 31 + getUnit().hashCode();
    }
}
