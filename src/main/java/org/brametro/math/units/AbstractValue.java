package org.brametro.math.units;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Something a data cell or a coordinate holds: a {@link Value} (a number with its unit), an
 * {@link EmptyValue}, or bounds ({@link ValueMin}, {@link ValueMax}, {@link ValueMinMax}).
 * <p>
 * Values are ordered by their ranges (minimum first, then maximum); empty values come first.
 * Ordering converts between units, so 1 keV and 1000 eV compare equal although they are not
 * equal objects.
 */
public abstract class AbstractValue implements Serializable, Comparable<AbstractValue> {

    private static final long serialVersionUID = 1L;

    /** Whether there is no value at all. */
    public abstract boolean isEmpty();

    /** Whether this stands for a range of values rather than for one value. */
    public abstract boolean isRange();

    /**
     * The value standing for this one: the value itself, a bound, or the middle of a range.
     *
     * @throws IllegalStateException for an empty value
     */
    public abstract Value getValue();

    /**
     * The range this value covers; a single value covers [v, v], an empty value the empty range.
     */
    public abstract ValueRange getRange();

    /** This value multiplied by a number. */
    public abstract AbstractValue scalMult(double coeff);

    /** Text of this value with its numbers written by the given format. */
    public abstract String toString(DecimalFormat df);

    public int compareTo(AbstractValue o) {
        if (isEmpty() || o.isEmpty()) {
            // Empty values come first and two empty values compare equal.
            return Boolean.compare(!isEmpty(), !o.isEmpty());
        }
        ValueRange a = getRange();
        ValueRange b = o.getRange();
        // Ties on the minimum are broken by the maximum, so [1, 2] comes before [1, 3].
        int c = a.getMin().compareTo(b.getMin());
        if (c != 0) {
            return c;
        }
        return a.getMax().compareTo(b.getMax());
    }
}
