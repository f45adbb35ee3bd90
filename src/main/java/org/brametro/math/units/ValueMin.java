package org.brametro.math.units;

/**
 * A lower bound only: the quantity is at least this value. It stands for its bound.
 */
public final class ValueMin extends ValueBound {

    private static final long serialVersionUID = 1L;

    public ValueMin(Value min) {
        super(min, ">");
    }

    @Override
    public AbstractValue scalMult(double coeff) {
        Value v = getValue().multiply(coeff);
        // A negative factor flips the bound: at least 5, times -2, is at most -10.
        return coeff < 0 ? new ValueMax(v) : new ValueMin(v);
    }
}
