/*
 * Stands for a blank cell with one shared instance: it reports itself empty, gives the empty range
 * and empty text, scales to itself, and refuses getValue with an IllegalStateException.
 */
package org.brametro.math.units;

import java.text.DecimalFormat;

/**
 * No value (a blank cell). There is one instance.
 */
public final class EmptyValue extends PointValue {

    private static final long serialVersionUID = 1L;

    public static final EmptyValue INSTANCE = new EmptyValue();

    private EmptyValue() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public Value getValue() {
        throw new IllegalStateException("Empty value has no value");
    }

    @Override
    public ValueRange getRange() {
        return ValueRange.EMPTY;
    }

    @Override
    public AbstractValue scalMult(double coeff) {
        return this;
    }

    @Override
    public String toString(DecimalFormat df) {
        return "";
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Serialization calls this on each deserialized copy, so the copy is swapped for INSTANCE and
     * a single instance is kept.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
