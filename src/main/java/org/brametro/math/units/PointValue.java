package org.brametro.math.units;

/**
 * What a single data cell holds: a {@link Value}, or {@link EmptyValue#INSTANCE} when the cell is
 * blank.
 */
public abstract class PointValue extends AbstractValue {

    /**
     * A single cell is never a range, so every subclass answers false.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public boolean isRange() {
        return false;
    }
}
