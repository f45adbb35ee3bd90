/*
 * Puts a Prefix before an unprefixed unit. Symbol and name are the two joined, dimension and
 * offset come unchanged from the unscaled unit, and only the factor grows by the power of ten.
 */
package org.brametro.math.units;

import java.math.BigDecimal;
import java.util.Map;

import org.brametro.math.Rational;

/**
 * A unit with a {@link Prefix} in front of it (MeV, mb, ms).
 */
public final class ScaledUnit extends Unit {

    private static final long serialVersionUID = 1L;

    private final Prefix prefix;
    private final Unit unscaled;

    ScaledUnit(Prefix prefix, Unit unscaled) {
        this.prefix = prefix;
        this.unscaled = unscaled;
    }

    public Prefix getPrefix() {
        return prefix;
    }

    @Override
    public Unit getUnscaledUnit() {
        return unscaled;
    }

    @Override
    public String getSymbol() {
        return prefix.getSymbol() + unscaled.getSymbol();
    }

    @Override
    public String getName() {
        return prefix.getName() + unscaled.getName();
    }

    @Override
    Map<BaseUnit, Rational> getBaseDimensions() {
        return unscaled.getBaseDimensions();
    }

    @Override
    BigDecimal getFactor() {
        // Exact BigDecimal product: MeV gives 1.602176634E-19 × 1E+6 = 1.602176634E-13 in
        // kg.m^2/s^2.
        return unscaled.getFactor().multiply(prefix.getFactor());
    }

    @Override
    BigDecimal getOffset() {
        return unscaled.getOffset();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScaledUnit)) {
            return false;
        }
        ScaledUnit u = (ScaledUnit) o;
        // Both parts must match, so MeV equals another MeV but not keV, nor the eV it scales.
        return u.prefix.equals(prefix) && u.unscaled.equals(unscaled);
    }

    @Override
    public int hashCode() {
        return prefix.hashCode() * 31 + unscaled.hashCode();
    }
}
