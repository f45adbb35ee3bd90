/*
 * The unit of pure numbers: it has an empty symbol, no base dimensions and a factor of one, and it
 * is homogeneous only with units that report themselves dimensionless.
 */
package org.brametro.math.units;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.brametro.math.Rational;

/**
 * The unit of pure numbers ({@link Unit#DIMENSIONLESS}); its symbol is empty.
 */
public final class DimensionlessUnit extends Unit {

    private static final long serialVersionUID = 1L;

    DimensionlessUnit() {
    }

    @Override
    public String getSymbol() {
        return "";
    }

    @Override
    public String getName() {
        return "dimensionless";
    }

    @Override
    Map<BaseUnit, Rational> getBaseDimensions() {
        return Collections.emptyMap();
    }

    @Override
    BigDecimal getFactor() {
        return BigDecimal.ONE;
    }

    @Override
    Map<Unit, Rational> getComponents() {
        return new LinkedHashMap<Unit, Rational>();
    }

    @Override
    public boolean isHomogeneous(Unit unit) {
        return unit != null && unit.isDimensionLess();
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal and share the hash 17, so any copy behaves as the constant.
        return o instanceof DimensionlessUnit;
    }

    @Override
    public int hashCode() {
        return 17;
    }

    /**
     * Deserialization returns the shared Unit.DIMENSIONLESS instead of a new object.
     */
    private Object readResolve() {
        return Unit.DIMENSIONLESS;
    }
}
