/*
 * A dimension unit identified by its symbol alone: equality, hashing and ordering all use the
 * symbol, so the name and the prefixable flag play no part. Its base dimensions are itself to the
 * power one, and its factor is one.
 */
package org.brametro.math.units;

import java.math.BigDecimal;
import java.util.Map;

import org.brametro.math.Rational;

/**
 * A unit that is a dimension of its own (metre, second, ..., and the counted things of nuclear
 * data: particles, fissions...). Base units with different symbols are never homogeneous.
 */
public final class BaseUnit extends Unit implements Comparable<BaseUnit> {

    private static final long serialVersionUID = 1L;

    private final String symbol;
    private final String name;
    private final boolean prefixable;
    /**
     * The map is transient and rebuilt on demand, so a deserialized unit recomputes it on first
     * use.
     */
    private transient Map<BaseUnit, Rational> dimensions;

    BaseUnit(String symbol, String name, boolean prefixable) {
        if (symbol == null) {
            throw new IllegalArgumentException("null symbol");
        }
        this.symbol = symbol;
        // A missing name falls back to the symbol.
        this.name = name == null ? symbol : name;
        this.prefixable = prefixable;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    synchronized Map<BaseUnit, Rational> getBaseDimensions() {
        if (dimensions == null) {
            Map<BaseUnit, Rational> m = newDimensions();
            m.put(this, Rational.ONE);
            dimensions = m;
        }
        return dimensions;
    }

    @Override
    BigDecimal getFactor() {
        return BigDecimal.ONE;
    }

    @Override
    boolean isPrefixable() {
        return prefixable;
    }

    public int compareTo(BaseUnit o) {
        return symbol.compareTo(o.symbol);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseUnit && ((BaseUnit) o).symbol.equals(symbol);
    }

    @Override
    public int hashCode() {
        return symbol.hashCode();
    }
}
