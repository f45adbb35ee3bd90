package org.brametro.math.units;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * A number with its unit. {@link DoubleValue} holds a double, {@link BigDecimalValue} keeps the
 * exact decimal digits read from a file. Values convert into any homogeneous unit; arithmetic
 * between values gives a result in the unit of the left value.
 */
public abstract class Value extends PointValue {

    private static final long serialVersionUID = 1L;

    private final Unit unit;

    protected Value(Unit unit) {
        // Every value has a unit; pure numbers use Unit.DIMENSIONLESS.
        if (unit == null) {
            throw new IllegalArgumentException("null unit");
        }
        this.unit = unit;
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * The unit this value is expressed in.
     */
    public Unit getDimension() {
        // The same unit as getUnit, not a map of base dimensions.
        return unit;
    }

    /**
     * The number of this value in the given unit.
     *
     * @throws UnitException if the unit is not homogeneous with the unit of this value
     */
    public abstract double doubleValue(Unit u);

    /**
     * The number of this value in the given unit, exact when the conversion is.
     *
     * @throws UnitException if the unit is not homogeneous with the unit of this value
     */
    public abstract BigDecimal bigDecimalValue(Unit u);

    /** -1, 0 or 1 as this value is negative, zero or positive. */
    public abstract int getSign();

    /** This value in the given unit. */
    public abstract Value convertToValue(Unit u);

    public abstract Value abs();

    public abstract Value multiply(double d);

    /** Sum in the unit of this value. */
    public abstract Value add(Value v);

    /** Difference in the unit of this value. */
    public abstract Value subtract(Value v);

    /** Whether the number is NaN or infinite. */
    abstract boolean isFinite();

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Value getValue() {
        return this;
    }

    @Override
    public ValueRange getRange() {
        // A point is the range from itself to itself.
        return new ValueRange(this, this);
    }

    @Override
    public AbstractValue scalMult(double coeff) {
        return multiply(coeff);
    }

    @Override
    public int compareTo(AbstractValue o) {
        // Values compare by number; other kinds are left to AbstractValue.
        if (o instanceof Value) {
            return compareValue((Value) o);
        }
        return super.compareTo(o);
    }

    int compareValue(Value o) {
        // Two BigDecimal values compare exactly in this value's unit, so 1.0 and 1.00 are equal. A
        // double on either side makes the comparison go through double. Units that are not
        // homogeneous throw UnitException.
        if (this instanceof BigDecimalValue && o instanceof BigDecimalValue) {
            return bigDecimalValue(unit).compareTo(o.bigDecimalValue(unit));
        }
        return Double.compare(doubleValue(unit), o.doubleValue(unit));
    }

    @Override
    public String toString(DecimalFormat df) {
        return ValueFormat.format(this, df);
    }

    /**
     * "20 MeV": the number, a space and the unit symbol (no space and no symbol when
     * dimensionless). {@link ValueFormat#parse(String)} reads it back.
     */
    @Override
    public String toString() {
        return ValueFormat.format(this);
    }
}
