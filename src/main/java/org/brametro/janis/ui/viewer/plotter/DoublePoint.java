package org.brametro.janis.ui.viewer.plotter;

import java.io.Serializable;

import org.brametro.math.units.Value;

/**
 * A point of a plot in data coordinates: x and y are values in the units of the axes.
 */
public class DoublePoint implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    public Value x;
    public Value y;

    public DoublePoint(Value x, Value y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a null check.
        if (!(o instanceof DoublePoint)) return false;
        DoublePoint p = (DoublePoint) o;
        return (x == null ? p.x == null : x.equals(p.x)) && (y == null ? p.y == null : y.equals(p.y));
    }

    @Override
    public int hashCode() {
        // Matches equals: a null coordinate counts as 0, so x null and y hashing to 5 give 5.
        return 31 * (x == null ? 0 : x.hashCode()) + (y == null ? 0 : y.hashCode());
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
