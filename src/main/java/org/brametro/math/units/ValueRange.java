package org.brametro.math.units;

import java.io.Serializable;

import org.brametro.math.DoubleRange;

/**
 * A closed range [min, max] of values with units. A range whose minimum is above its maximum, and
 * {@link #EMPTY}, are empty.
 */
public class ValueRange implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The empty range: it has no bounds and holds nothing. */
    public static final ValueRange EMPTY = new ValueRange();

    /**
     * Gathers values and gives the smallest range holding them all. Empty values are skipped; a
     * range value adds both its bounds. With <code>onlyPositive</code>, values that are not
     * strictly positive are skipped.
     */
    public static class Builder {

        private final boolean onlyPositive;
        private Value min;
        private Value max;

        public Builder(boolean onlyPositive) {
            this.onlyPositive = onlyPositive;
        }

        public void addInRange(AbstractValue v) {
            if (v == null || v.isEmpty()) {
                return;
            }
            if (v.isRange()) {
                ValueRange r = v.getRange();
                if (!r.isEmpty()) {
                    add(r.getMin());
                    add(r.getMax());
                }
            } else {
                add(v.getValue());
            }
        }

        private void add(Value v) {
            if (onlyPositive && v.getSign() <= 0) {
                return;
            }
            // A NaN double value is skipped, so it never becomes a bound.
            if (v instanceof DoubleValue && Double.isNaN(((DoubleValue) v).doubleValue(v.getUnit()))) {
                return;
            }
            // The first value sets both bounds, and later values only widen them. On a tie, the
            // value added first is kept.
            if (min == null || v.compareTo(min) < 0) {
                min = v;
            }
            if (max == null || v.compareTo(max) > 0) {
                max = v;
            }
        }

        /** The range of the values added, {@link ValueRange#EMPTY} when none was. */
        public ValueRange getResult() {
            // min and max are always set together, so a null min means that nothing was added.
            if (min == null) {
                return EMPTY;
            }
            return new ValueRange(min, max);
        }
    }

    private final Value min;
    private final Value max;

    /**
     * Used only for EMPTY. Its null bounds are what isEmpty, equals, hashCode and readResolve
     * test.
     */
    private ValueRange() {
        this.min = null;
        this.max = null;
    }

    public ValueRange(Value min, Value max) {
        if (min == null || max == null) {
            throw new IllegalArgumentException("null bound");
        }
        this.min = min;
        this.max = max;
    }

    /**
     * The range of the given double range, in the given unit; the empty double range gives
     * {@link #EMPTY}.
     */
    public static ValueRange fromDoubleRange(DoubleRange range, Unit unit) {
        if (range.isEmpty()) {
            return EMPTY;
        }
        return new ValueRange(new DoubleValue(range.getMin(), unit), new DoubleValue(range.getMax(), unit));
    }

    public Value getMin() {
        return min;
    }

    public Value getMax() {
        return max;
    }

    public boolean isEmpty() {
        // A reversed range such as [5, 1] is also empty, even though its bounds are not null.
        return min == null || min.compareTo(max) > 0;
    }

    /** Whether the range holds a single value. */
    public boolean isPoint() {
        return !isEmpty() && min.compareTo(max) == 0;
    }

    /**
     * This range as doubles in the given unit.
     *
     * @throws UnitException if the unit is not homogeneous with the bounds
     */
    public DoubleRange doubleRange(Unit unit) {
        if (isEmpty()) {
            return DoubleRange.EMPTY;
        }
        return new DoubleRange(min.doubleValue(unit), max.doubleValue(unit));
    }

    /**
     * Whether the value lies in this range (bounds included); a range value must overlap this
     * range. An empty value is in no range.
     */
    public boolean isInRange(AbstractValue v) {
        if (v == null || v.isEmpty() || isEmpty()) {
            return false;
        }
        if (v.isRange()) {
            // Any overlap is enough: the value [0, 2] is in the range [1, 5].
            return !intersection(v.getRange()).isEmpty();
        }
        Value value = v.getValue();
        return min.compareTo(value) <= 0 && value.compareTo(max) <= 0;
    }

    /** The values in both ranges; {@link #EMPTY} when they do not meet. */
    public ValueRange intersection(ValueRange r) {
        if (isEmpty() || r.isEmpty()) {
            return EMPTY;
        }
        // Keeps the larger minimum and the smaller maximum, so [1, 5] with [3, 8] gives [3, 5]. On
        // a tie, this range's bound is kept.
        Value newMin = min.compareTo(r.min) >= 0 ? min : r.min;
        Value newMax = max.compareTo(r.max) <= 0 ? max : r.max;
        // Ranges that do not meet, such as [1, 2] and [3, 4], give EMPTY instead of a reversed
        // range.
        if (newMin.compareTo(newMax) > 0) {
            return EMPTY;
        }
        return new ValueRange(newMin, newMax);
    }

    /** The smallest range holding both ranges. */
    public ValueRange union(ValueRange r) {
        if (isEmpty()) {
            // An empty side returns the other range itself. A reversed, empty range therefore
            // never widens the result.
            return r;
        }
        if (r.isEmpty()) {
            return this;
        }
        Value newMin = min.compareTo(r.min) <= 0 ? min : r.min;
        Value newMax = max.compareTo(r.max) >= 0 ? max : r.max;
        return new ValueRange(newMin, newMax);
    }

    /** The range multiplied by a number (bounds swapped for a negative number). */
    public ValueRange scalMult(double coeff) {
        if (isEmpty()) {
            return EMPTY;
        }
        Value a = min.multiply(coeff);
        Value b = max.multiply(coeff);
        // The bounds are swapped for a negative factor so that min stays below max: [1, 3] times
        // -2 gives [-6, -2].
        return coeff < 0 ? new ValueRange(b, a) : new ValueRange(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValueRange)) {
            return false;
        }
        ValueRange r = (ValueRange) o;
        // If either range has null bounds, they are equal only when both do. A reversed range is
        // not equal to EMPTY, even though both are empty.
        if (min == null || r.min == null) {
            return min == r.min;
        }
        return min.equals(r.min) && max.equals(r.max);
    }

    @Override
    public int hashCode() {
        // EMPTY hashes to 0, which matches equals on null bounds.
        return min == null ? 0 : min.hashCode() * 31 + max.hashCode();
    }

    /** "[1E-5 eV, 20 MeV]"; "[]" when empty. */
    @Override
    public String toString() {
        if (min == null) {
            return "[]";
        }
        return "[" + min + ", " + max + "]";
    }

    private Object readResolve() {
        // Keeps EMPTY a single instance after deserialisation.
        return min == null ? EMPTY : this;
    }
}
