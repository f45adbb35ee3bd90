package org.brametro.math.units;

/**
 * An upper bound only: the quantity is at most this value. It stands for its bound.
 */
public final class ValueMax extends ValueBound {

    private static final long serialVersionUID = 1L;

    public ValueMax(Value max) {
        super(max, "<");
    }

    @Override
    public AbstractValue scalMult(double coeff) {
        Value v = getValue().multiply(coeff);
        // A negative factor flips the bound: at most 5, times -2, is at least -10.
        return coeff < 0 ? new ValueMin(v) : new ValueMax(v);
    }
}
