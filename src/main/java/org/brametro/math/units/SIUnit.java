package org.brametro.math.units;

import java.math.BigDecimal;

/**
 * SI units used by the program.
 */
public final class SIUnit {

    public static final Unit METER = new BaseUnit("m", "metre", true);
    public static final Unit SECOND = new BaseUnit("s", "second", true);
    public static final Unit AMPERE = new BaseUnit("A", "ampere", true);
    /** Plane angle, a dimension of its own so angles are not taken for pure numbers. */
    public static final Unit RADIAN = new BaseUnit("rad", "radian", true);
    /** Solid angle. */
    public static final Unit STERADIAN = new BaseUnit("sr", "steradian", true);

    /**
     * Kilogram takes no prefix itself. Prefixed masses are built on GRAM, whose factor 0.001 turns
     * grams into kilograms.
     */
    static final Unit KILOGRAM = new BaseUnit("kg", "kilogram", false);
    static final Unit GRAM = new NamedUnit("g", "gram", KILOGRAM, new BigDecimal("0.001"), true);
    static final Unit KELVIN = new BaseUnit("K", "kelvin", true);
    static final Unit MOLE = new BaseUnit("mol", "mole", true);
    /**
     * Defined through its dimension kg.m^2/s^2 with factor 1, so it converts into any unit of that
     * dimension.
     */
    static final Unit JOULE = new NamedUnit("J", "joule", KILOGRAM.multiply(METER.pow(2)).divide(SECOND.pow(2)),
        BigDecimal.ONE, true);

    private SIUnit() {
    }
}
