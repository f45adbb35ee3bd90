/*
 * Checks how values with units are converted, written in a best-fitting unit, turned to text and
 * parsed back, and which units may convert into one another. Each test builds BigDecimalValue or
 * DoubleValue objects, passes them to the static methods of ValueFormat or to the Units registry,
 * and compares the exact strings or numbers returned. UnitChooser is fed several values and is
 * then asked for the unit with no prefix, the smallest prefix or the greatest prefix.
 */
package org.brametro.math.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.Test;

public class ValueFormatTest {

    private static final Unit EV = NuclearUnit.ELECTRONVOLT;
    private static final Unit MEV = Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT);

    @Test
    public void energyIsConvertedAndPrintedInItsBestUnit() {
        Value v = new BigDecimalValue(new BigDecimal("2e7"), EV);
        // compareTo, not equals, because BigDecimal.equals also compares scale, so 2E+1 and 20
        // would differ.
        assertEquals(0, v.bigDecimalValue(MEV).compareTo(new BigDecimal("20")));
        assertEquals(20.0, v.doubleValue(MEV), 1e-12);
        assertEquals("20 MeV", ValueFormat.formatBestUnit(v));
        assertEquals("10 \u00B5eV", ValueFormat.formatBestUnit(new BigDecimalValue(new BigDecimal("1e-5"), EV)));
        // the digits read from the file are kept, unless trailing zeros are stripped
        Value kept = new BigDecimalValue(new BigDecimal("1.50E+6"), EV);
        // 1.50E+6 is 150 unscaled at scale -4, so after dividing by 10^6 it keeps two decimals and
        // prints as 1.50.
        assertEquals("1.50 MeV", ValueFormat.formatBestUnit(kept));
        assertEquals("1.5 MeV", ValueFormat.formatBestUnitStripTrailingZeroes(kept));
        // US symbols fix the decimal point, so the expected text does not depend on the default
        // locale, and 2530 eV gives 2.530 keV with the pattern's three decimals.
        DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));
        assertEquals("2.530 keV", ValueFormat.formatBestUnit(new DoubleValue(2530.0, EV), df));
    }

    @Test
    public void halfLivesAreWrittenInTimeUnits() {
        // 18000 s is written as 5 h, so a time value may take hours rather than a prefixed second.
        assertEquals("5 h", ValueFormat.formatBestUnit(new DoubleValue(5 * 3600.0, SIUnit.SECOND)));
        assertEquals("2.5 ms", ValueFormat.formatBestUnit(new BigDecimalValue(new BigDecimal("0.0025"), SIUnit.SECOND)));
        Unit gyr = Prefix.GIGA.unit(Units.getInstance().getFromSymbol("yr"));
        // Only the unit is checked: 1.41E17 s is some billions of years, which lands on the giga
        // prefix of yr.
        assertEquals(gyr, ValueFormat.getBestUnit(new BigDecimalValue(new BigDecimal("1.41E17"), SIUnit.SECOND)));
    }

    @Test
    public void writtenValuesAreReadBack() {
        Value oneGyr = new BigDecimalValue(BigDecimal.ONE, Prefix.GIGA.unit(Units.getInstance().getFromSymbol("yr")));
        assertEquals("1 Gyr", oneGyr.toString());
        assertEquals(oneGyr, ValueFormat.parse(oneGyr.toString()));
        Value xs = new BigDecimalValue(new BigDecimal("1.5E-7"),
            Prefix.MILLI.unit(NuclearUnit.BARN).divide(SIUnit.STERADIAN.multiply(MEV)));
        // Composite symbols use a dot for a product and parentheses around a product divisor.
        assertEquals("1.5E-7 mb/(sr.MeV)", xs.toString());
        assertEquals(xs, ValueFormat.parse(xs.toString()));
        Value bare = ValueFormat.parse("42");
        assertTrue(bare.getUnit().isDimensionLess());
        assertEquals("42", bare.toString());
        assertEquals(2e7, ValueFormat.parse("20MeV").doubleValue(EV), 1e-6);
    }

    @Test
    public void everyUnitSymbolIsParsedBack() {
        // The list mixes a fractional power, an integer power, an inverse, a prefixed compound
        // unit, a per-hundred unit, percent and the dimensionless unit, and each must round-trip
        // through its own symbol.
        Unit[] units = {
            NuclearUnit.BARN.multiply(EV.pow(new org.brametro.math.Rational(1, 2))),
            CommonUnit.CENTIMETER.pow(3).divide(SIUnit.SECOND),
            SIUnit.STERADIAN.invert(),
            Prefix.MICRO.unit(CommonUnit.AMPERE_HOUR),
            NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS_x100),
            Unit.PERCENT,
            Unit.DIMENSIONLESS,
        };
        for (Unit u : units) {
            assertEquals(u.getSymbol(), u, Units.getInstance().parseUnit(u.getSymbol()));
        }
        try {
            Units.getInstance().parseUnit("furlong/fortnight");
            fail("unknown unit accepted");
        } catch (UnknowUnitException e) {
            // expected
        }
    }

    @Test
    public void unitsConvertOnlyWithinTheirDimension() {
        assertEquals(1e-28, new DoubleValue(1, NuclearUnit.BARN).doubleValue(SIUnit.METER.pow(2)), 1e-40);
        assertEquals(0.05, new DoubleValue(5, NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS_x100))
            .doubleValue(NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS)), 1e-15);
        // 1 °C is 274.15 K, so this conversion adds an offset and does not only scale.
        assertEquals(274.15, new DoubleValue(1, Units.getInstance().getFromSymbol("\u00B0C"))
            .doubleValue(Units.getInstance().getFromSymbol("K")), 1e-9);
        // a percent error is relative: it never converts to a pure number
        assertFalse(Unit.PERCENT.isHomogeneous(Unit.DIMENSIONLESS));
        assertFalse(CommonUnit.DEGREE.isDimensionLess());
        try {
            // Energy and area differ in dimension, so this conversion must throw UnitException.
            new DoubleValue(1, EV).doubleValue(NuclearUnit.BARN);
            fail("eV converted into b");
        } catch (UnitException e) {
            // expected
        }
    }

    @Test
    public void axisUnitsAreChosenFromTheValues() {
        ValueFormat.UnitChooser chooser = new ValueFormat.UnitChooser();
        chooser.consider(new DoubleValue(0.0, EV));
        chooser.consider(new DoubleValue(2500.0, EV));
        chooser.consider(new BigDecimalValue(new BigDecimal("20"), MEV));
        // The values are 0, 2500 eV and 2e7 eV: kilo fits 2500 and mega fits 2e7, and the zero
        // does not pull the smallest prefix below kilo.
        assertEquals(EV, chooser.getUnitNoPrefix());
        assertEquals(Prefix.KILO.unit(EV), chooser.getUnitSmallestPrefix());
        assertEquals(MEV, chooser.getUnitGreatestPrefix());
    }
}
