package org.brametro.janis.data;

import java.io.Serializable;

import org.brametro.math.units.Unit;

/**
 * Physical dimension of the values of a data (e.g. "Cross section", symbol "XS", in barn).
 */
public class PhysDimension implements Serializable {

    /**
     * Shared by the serializable classes of this package; changing it breaks reading of streams
     * written with the current value.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    private final String name;
    private final String symbol;
    private final Unit unit;

    public PhysDimension(String name, String symbol, Unit unit) {
        this.name = name;
        this.symbol = symbol;
        this.unit = unit;
    }

    /**
     * The symbol is the name.
     */
    public PhysDimension(String name, Unit unit) {
        this(name, name, unit);
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * @return true if values of both dimensions can be drawn on the same axis (homogeneous units)
     */
    public boolean isCompatible(PhysDimension other) {
        // When either unit is null, the two are compatible only if both are null. other must not
        // be null.
        if (unit == null || other.unit == null) {
            return unit == other.unit;
        }
        return unit.isHomogeneous(other.unit);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PhysDimension)) {
            return false;
        }
        PhysDimension o = (PhysDimension) obj;
        // name and symbol must be non-null, as equals and hashCode call their methods.
        return name.equals(o.name) && symbol.equals(o.symbol)
                && ((unit == null) ? o.unit == null : unit.equals(o.unit));
    }

    @Override
    public int hashCode() {
        // The unit is left out, so two dimensions differing only by unit share a hash; equals
        // still tells them apart.
        return name.hashCode() * 31 + symbol.hashCode();
    }

    @Override
    public String toString() {
        return name + " (" + symbol + ")";
    }
}
