/*
 * A unit value backed by BigDecimal that stays exact through conversion, scaling and addition with
 * other decimal values. It falls back to DoubleValue only when the other operand or the multiplier
 * has no decimal form. Equality ignores scale, so 1.50 MeV equals 1.5 MeV.
 */
package org.brametro.math.units;

import java.math.BigDecimal;

/**
 * A decimal number with its unit; it keeps the digits read from a file, so 1.50 stays 1.50.
 */
public final class BigDecimalValue extends Value {

    private static final long serialVersionUID = 1L;

    private final BigDecimal value;

    public BigDecimalValue(BigDecimal value, Unit unit) {
        super(unit);
        if (value == null) {
            throw new IllegalArgumentException("null value");
        }
        this.value = value;
    }

    /** The decimal number written in the text ("1.50", "-1", "2E+7"), with its unit. */
    public BigDecimalValue(String value, Unit unit) {
        this(new BigDecimal(value), unit);
    }

    @Override
    public double doubleValue(Unit u) {
        // The same unit needs no conversion, so the stored decimal is turned into a double
        // directly instead of going through Unit.convert.
        if (u.equals(getUnit())) {
            return value.doubleValue();
        }
        return getUnit().convert(value, u).doubleValue();
    }

    @Override
    public BigDecimal bigDecimalValue(Unit u) {
        return getUnit().convert(value, u);
    }

    @Override
    public int getSign() {
        return value.signum();
    }

    @Override
    public Value convertToValue(Unit u) {
        return new BigDecimalValue(bigDecimalValue(u), u);
    }

    /** The same value without the trailing zeros of its number (1.50 MeV gives 1.5 MeV). */
    public BigDecimalValue stripTrailingZeroes() {
        return new BigDecimalValue(value.stripTrailingZeros(), getUnit());
    }

    @Override
    public Value abs() {
        return value.signum() < 0 ? new BigDecimalValue(value.negate(), getUnit()) : this;
    }

    @Override
    public Value multiply(double d) {
        // NaN and the infinities have no BigDecimal form, so the product becomes a DoubleValue.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return new DoubleValue(value.doubleValue() * d, getUnit());
        }
        // Double.toString gives the shortest decimal for d, so 1.50 × 0.1 is 0.150 rather than the
        // long binary expansion of 0.1.
        return new BigDecimalValue(value.multiply(new BigDecimal(Double.toString(d))), getUnit());
    }

    @Override
    public Value add(Value v) {
        // Only a decimal operand keeps the sum exact. The other value is converted into this
        // value's unit, and the result keeps this unit.
        if (v instanceof BigDecimalValue) {
            return new BigDecimalValue(value.add(v.bigDecimalValue(getUnit())), getUnit());
        }
        return new DoubleValue(value.doubleValue() + v.doubleValue(getUnit()), getUnit());
    }

    @Override
    public Value subtract(Value v) {
        if (v instanceof BigDecimalValue) {
            return new BigDecimalValue(value.subtract(v.bigDecimalValue(getUnit())), getUnit());
        }
        return new DoubleValue(value.doubleValue() - v.doubleValue(getUnit()), getUnit());
    }

    @Override
    boolean isFinite() {
        // A BigDecimal cannot hold NaN or an infinity.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BigDecimalValue)) {
            return false;
        }
        BigDecimalValue v = (BigDecimalValue) o;
        // compareTo ignores scale, so 1.50 and 1.5 in the same unit are equal.
        return v.value.compareTo(value) == 0 && v.getUnit().equals(getUnit());
    }

    @Override
    public int hashCode() {
        // Stripping trailing zeros gives 1.50 and 1.5 the same hash, matching equals.
        return value.stripTrailingZeros().hashCode() * 31 + getUnit().hashCode();
    }
}
