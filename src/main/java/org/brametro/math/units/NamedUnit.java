package org.brametro.math.units;

import java.math.BigDecimal;
import java.util.Map;

import org.brametro.math.Rational;

/**
 * A unit with a symbol of its own, defined as a multiple of another unit (eV, barn, hour,
 * degree...). An offset may follow the factor (degree Celsius).
 */
public final class NamedUnit extends Unit {

    private static final long serialVersionUID = 1L;

    private final String symbol;
    private final String name;
    private final Unit definition;
    private final BigDecimal factor;
    private final BigDecimal offset;
    private final boolean prefixable;

    /**
     * One of this unit is <code>factor</code> times <code>definition</code>.
     */
    NamedUnit(String symbol, String name, Unit definition, BigDecimal factor, boolean prefixable) {
        this(symbol, name, definition, factor, BigDecimal.ZERO, prefixable);
    }

    /**
     * A number v in this unit is <code>v * factor + offset</code> in <code>definition</code>.
     */
    NamedUnit(String symbol, String name, Unit definition, BigDecimal factor, BigDecimal offset, boolean prefixable) {
        this.symbol = symbol;
        // The name defaults to the symbol.
        this.name = name == null ? symbol : name;
        this.definition = definition;
        this.factor = factor;
        this.offset = offset;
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
    Map<BaseUnit, Rational> getBaseDimensions() {
        return definition.getBaseDimensions();
    }

    @Override
    BigDecimal getFactor() {
        // Factors multiply along the chain of definitions: an arc minute is 1/60 times π/180
        // radian.
        return definition.getFactor().multiply(factor, MC);
    }

    @Override
    BigDecimal getOffset() {
        // v in this unit is v * factor + offset in the definition, which is itself scaled and
        // shifted, so the total offset is definition factor * offset + definition offset.
        return definition.getFactor().multiply(offset, MC).add(definition.getOffset());
    }

    @Override
    boolean isPrefixable() {
        return prefixable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NamedUnit)) {
            return false;
        }
        NamedUnit u = (NamedUnit) o;
        // Equal when symbol, overall factor and dimensions match; compareTo ignores the scale of
        // the factor, and name and offset are not compared.
        return u.symbol.equals(symbol) && u.getFactor().compareTo(getFactor()) == 0
            && u.getBaseDimensions().equals(getBaseDimensions());
    }

    @Override
    public int hashCode() {
        // Hash from the symbol only, which equal units share.
        return symbol.hashCode() * 7 + 1;
    }
}
