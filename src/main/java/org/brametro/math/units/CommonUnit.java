/*
 * Unit constants, each either a prefixed SI unit or a NamedUnit scaled from another unit by a
 * decimal factor. Static fields are initialized in text order, so a unit defined from another one
 * here must come after it.
 */
package org.brametro.math.units;

import java.math.BigDecimal;

/**
 * Units outside the SI base set that the data use (cm, Å, degrees, Bq, Ci, C...).
 */
public final class CommonUnit {

    public static final Unit CENTIMETER = Prefix.CENTI.unit(SIUnit.METER);
    public static final Unit MILLIMETER = Prefix.MILLI.unit(SIUnit.METER);
    public static final Unit MICRON = Prefix.MICRO.unit(SIUnit.METER);
    public static final Unit FEMTOMETER = Prefix.FEMTO.unit(SIUnit.METER);
    /**
     * One ångström is 1E-10 metre.
     */
    public static final Unit ANGSTROM = new NamedUnit("\u00C5", "angstrom", SIUnit.METER, new BigDecimal("1E-10"), false);

    /**
     * This is π/180, taken from the double value of π and divided to the precision of Unit.MC; the
     * minute and second below are then 1/60 and 1/3600 of this degree.
     */
    public static final Unit DEGREE = new NamedUnit("\u00B0", "degree", SIUnit.RADIAN,
        BigDecimal.valueOf(Math.PI).divide(new BigDecimal(180), Unit.MC), false);
    public static final Unit ARC_MINUTE = new NamedUnit("'", "arc minute", DEGREE,
        BigDecimal.ONE.divide(new BigDecimal(60), Unit.MC), false);
    public static final Unit ARC_SECOND = new NamedUnit("\"", "arc second", DEGREE,
        BigDecimal.ONE.divide(new BigDecimal(3600), Unit.MC), false);

    public static final Unit BECQUEREL = new NamedUnit("Bq", "becquerel", SIUnit.SECOND.invert(), BigDecimal.ONE, true);
    /**
     * 3.7E10 becquerel, which relies on BECQUEREL being set above.
     */
    public static final Unit CURIE = new NamedUnit("Ci", "curie", BECQUEREL, new BigDecimal("3.7E10"), true);

    /**
     * Coulomb and ampere second share one definition and differ only in symbol and name.
     */
    public static final Unit COULOMB = new NamedUnit("C", "coulomb", SIUnit.AMPERE.multiply(SIUnit.SECOND),
        BigDecimal.ONE, true);
    public static final Unit AMPERE_SECOND = new NamedUnit("As", "ampere second", SIUnit.AMPERE.multiply(SIUnit.SECOND),
        BigDecimal.ONE, true);
    /**
     * 3600 ampere seconds.
     */
    public static final Unit AMPERE_HOUR = new NamedUnit("Ah", "ampere hour", SIUnit.AMPERE.multiply(SIUnit.SECOND),
        new BigDecimal("3600"), true);

    private CommonUnit() {
    }
}
