package org.brametro.math.units;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes and reads values as text: "20 MeV", "1.5E-7 b/sr", "3" (dimensionless). The "best unit"
 * of a value is its unit with the prefix that brings the number between 1 and 1000 (2E+7 eV is
 * 20 MeV); times of a minute or more are written in min, h, d or years (kyr, Myr, Gyr).
 */
public final class ValueFormat {

    /**
     * Group 1 is the number: sign, digits, an optional point or a leading point, and an optional
     * exponent ("1.5e-3", ".5", "3."). Group 2 is the rest, possibly empty, passed to parseUnit.
     */
    private static final Pattern VALUE_PATTERN = Pattern
        .compile("([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)\\s*(.*)", Pattern.DOTALL);

    /**
     * Seconds per minute, hour, day and Julian year, matching the units registered in Units.
     */
    private static final double MINUTE = 60;
    private static final double HOUR = 3600;
    private static final double DAY = 86400;
    private static final double YEAR = 31557600;

    /**
     * Chooses a common unit for a set of values (the labels of an axis): the unit without prefix,
     * and the smallest and greatest of the best prefixes of the values.
     */
    public static class UnitChooser {

        private Unit unitNoPrefix;
        private Unit smallest;
        private Unit greatest;

        /** Takes a value into account; zero and values of another dimension do not count. */
        public void consider(Value v) {
            if (v == null) {
                return;
            }
            // The first non-null value fixes the dimension, even a zero or non-finite one; later
            // values of another dimension are skipped.
            if (unitNoPrefix == null) {
                unitNoPrefix = v.getUnit().getUnscaledUnit();
            }
            if (!v.getUnit().isHomogeneous(unitNoPrefix) || !v.isFinite() || v.getSign() == 0) {
                return;
            }
            Unit best = getBestPrefixUnit(v, unitNoPrefix);
            // Compared by factor, so mb < b < kb whatever their symbols.
            if (smallest == null || compareFactors(best, smallest) < 0) {
                smallest = best;
            }
            if (greatest == null || compareFactors(best, greatest) > 0) {
                greatest = best;
            }
        }

        public Unit getUnitNoPrefix() {
            return unitNoPrefix == null ? Unit.DIMENSIONLESS : unitNoPrefix;
        }

        public Unit getUnitSmallestPrefix() {
            return smallest == null ? getUnitNoPrefix() : smallest;
        }

        public Unit getUnitGreatestPrefix() {
            return greatest == null ? getUnitNoPrefix() : greatest;
        }

        private static int compareFactors(Unit a, Unit b) {
            return a.getFactor().compareTo(b.getFactor());
        }
    }

    private ValueFormat() {
    }

    /**
     * The value with its own unit: "2E+7 eV".
     */
    public static String format(Value v) {
        return numberString(v) + unitSuffix(v.getUnit());
    }

    /**
     * Any kind of value with its own units: a value as {@link #format(Value)}, a range of values
     * as "[min, max]", a bound alone as "&gt;min" or "&lt;max", an empty value as "".
     */
    public static String format(AbstractValue av) {
        // A Value is printed alone, not as a range.
        if (av instanceof Value) {
            return format((Value) av);
        }
        if (av.isEmpty()) {
            return "";
        }
        if (av instanceof ValueBound) {
            // A bound keeps its sign before the number: ">20 MeV".
            return ((ValueBound) av).getSign() + format(av.getValue());
        }
        ValueRange r = av.getRange();
        // Anything else is a range, each end in its own unit.
        return "[" + format(r.getMin()) + ", " + format(r.getMax()) + "]";
    }

    /**
     * The value with its own unit, its number written by the given format (the default writing
     * when the format is null).
     */
    public static String format(Value v, DecimalFormat df) {
        if (df == null) {
            return format(v);
        }
        String number;
        // BigDecimal values are formatted from their exact digits, others from the double.
        if (v instanceof BigDecimalValue) {
            number = df.format(v.bigDecimalValue(v.getUnit()));
        } else {
            number = df.format(v.doubleValue(v.getUnit()));
        }
        return number + unitSuffix(v.getUnit());
    }

    /** The value in its best unit: 2E+7 eV gives "20 MeV". */
    public static String formatBestUnit(Value v) {
        return format(v.convertToValue(getBestUnit(v)));
    }

    public static String formatBestUnit(Value v, DecimalFormat df) {
        return format(v.convertToValue(getBestUnit(v)), df);
    }

    /** The value in its best unit, without the trailing zeros of the number: "1.5 MeV". */
    public static String formatBestUnitStripTrailingZeroes(Value v) {
        Value converted = v.convertToValue(getBestUnit(v));
        if (converted instanceof BigDecimalValue) {
            // Only BigDecimal values can carry trailing zeros here; numberString already trims
            // doubles.
            converted = ((BigDecimalValue) converted).stripTrailingZeroes();
        }
        return format(converted);
    }

    /**
     * Any kind of value in best units: bounds and ranges get each bound in its best unit, an
     * empty value gives an empty text.
     */
    public static String formatBestUnit(AbstractValue av, DecimalFormat df) {
        // Empty is tested first, so an empty value never reaches getRange.
        if (av.isEmpty()) {
            return "";
        }
        if (av instanceof Value) {
            return formatBestUnit((Value) av, df);
        }
        if (av instanceof ValueBound) {
            return ((ValueBound) av).getSign() + formatBestUnit(av.getValue(), df);
        }
        ValueRange r = av.getRange();
        return "[" + formatBestUnit(r.getMin(), df) + ", " + formatBestUnit(r.getMax(), df) + "]";
    }

    /**
     * The unit in which the value reads best: the unit of the value with the prefix that brings
     * its number between 1 and 1000; min, h, d or years for times of a minute or more. Units that
     * take no prefix (derived units, %, dimensionless) are kept.
     */
    public static Unit getBestUnit(Value v) {
        Unit u = v.getUnit();
        Unit base = u.getUnscaledUnit();
        // Zero, NaN and infinity have no magnitude to choose a prefix. The prefix is dropped when
        // the unit takes one (0 MeV gives eV); otherwise the unit is kept.
        if (!v.isFinite() || v.getSign() == 0) {
            return base.isPrefixable() ? base : u;
        }
        // Only non-derived time units switch to the time scale of s, min, h, d and years.
        if (base.isHomogeneous(SIUnit.SECOND) && !(base instanceof DerivedUnit)) {
            return getBestTimeUnit(Math.abs(v.doubleValue(SIUnit.SECOND)));
        }
        if (!base.isPrefixable()) {
            return u;
        }
        return getBestPrefixUnit(v, base);
    }

    private static Unit getBestTimeUnit(double seconds) {
        Units units = Units.getInstance();
        if (seconds < MINUTE) {
            // Below a minute, prefixes of s are used: 0.0025 s gives log10 -2.6, floor -3, so ms;
            // 5 s gives 0, so plain s.
            int e3 = engineeringExponent(Math.floor(Math.log10(seconds)));
            return e3 >= 0 ? SIUnit.SECOND : Prefix.forExponent(e3).unit(SIUnit.SECOND);
        }
        if (seconds < HOUR) {
            return units.getFromSymbol("min");
        }
        if (seconds < DAY) {
            return units.getFromSymbol("h");
        }
        Unit year = units.getFromSymbol("yr");
        // Between a day and a year the unit is days: 2E+6 s is about 23 d.
        if (seconds < YEAR) {
            return units.getFromSymbol("d");
        }
        // A year or more: 3.2E+10 s / 31557600 is about 1014 yr, exponent 3, so kyr. Below 1000
        // years stays yr.
        int e3 = engineeringExponent(Math.floor(Math.log10(seconds / YEAR)));
        return e3 <= 0 ? year : Prefix.forExponent(e3).unit(year);
    }

    /**
     * The prefixed form of <code>base</code> that brings the number of the value between 1 and
     * 1000.
     */
    static Unit getBestPrefixUnit(Value v, Unit base) {
        if (!base.isPrefixable() || !v.isFinite() || v.getSign() == 0) {
            return base;
        }
        int exponent;
        if (v instanceof BigDecimalValue) {
            BigDecimal bd = v.bigDecimalValue(base);
            // Decimal exponent from digits: 2E+7 has precision 1 and scale -7, so 1 + 7 - 1 = 7;
            // 0.0015 has precision 2 and scale 4, so 2 - 4 - 1 = -3.
            exponent = bd.precision() - bd.scale() - 1;
        } else {
            // Doubles use floor(log10 |x|): 2E+7 gives 7.
            exponent = (int) Math.floor(Math.log10(Math.abs(v.doubleValue(base))));
        }
        // Exponent 7 rounds down to 6, so 2E+7 eV becomes 20 MeV.
        int e3 = engineeringExponent(exponent);
        if (e3 == 0) {
            return base;
        }
        return Prefix.forExponent(e3).unit(base);
    }

    private static int engineeringExponent(double exponent) {
        // Floor, not truncation, so -1 gives -3 and 0.5 m becomes 500 mm. Clamping to -24..24
        // keeps the result inside the prefix table.
        int e3 = (int) Math.floor(exponent / 3.0) * 3;
        return Math.max(-24, Math.min(24, e3));
    }

    /**
     * Reads a value: a decimal number, then a unit symbol (see {@link Units#parseUnit(String)});
     * a number alone is dimensionless. "20 MeV", "1.5e-3 b/sr", "42".
     *
     * @throws NumberFormatException if the text does not start with a number
     * @throws UnitException if the unit is unknown
     */
    public static BigDecimalValue parse(String text) {
        if (text == null) {
            throw new NumberFormatException("null value");
        }
        Matcher m = VALUE_PATTERN.matcher(text.trim());
        if (!m.matches()) {
            throw new NumberFormatException("Not a value : [" + text + "]");
        }
        // BigDecimal keeps the digits as written: "1.50" stays 1.50.
        BigDecimal bd = new BigDecimal(m.group(1));
        // An empty rest reads as dimensionless.
        Unit unit = Units.getInstance().parseUnit(m.group(2));
        return new BigDecimalValue(bd, unit);
    }

    private static String unitSuffix(Unit u) {
        String symbol = u.getSymbol();
        // Dimensionless values get no trailing space.
        return symbol.length() == 0 ? "" : " " + symbol;
    }

    private static String numberString(Value v) {
        if (v instanceof BigDecimalValue) {
            return numberString(v.bigDecimalValue(v.getUnit()));
        }
        double d = v.doubleValue(v.getUnit());
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        // 12 significant digits hide the binary noise of a computed double (1.1949999999999998)
        return numberString(new BigDecimal(Double.toString(d)).round(new MathContext(12)).stripTrailingZeros());
    }

    /**
     * Plain digits for numbers from 1E-4 to 1E+7, exponent form otherwise.
     */
    private static String numberString(BigDecimal bd) {
        if (bd.signum() == 0) {
            // Zero keeps a positive scale, so "0.00" stays "0.00". A zero with scale 0 or below
            // (0E+3) prints "0".
            return bd.scale() > 0 ? bd.toPlainString() : "0";
        }
        int exponent = bd.precision() - bd.scale() - 1;
        // Exponents from -4 to 6, that is 1E-4 up to below 1E+7, print as plain digits: 0.00012,
        // 1500000.
        if (exponent >= -4 && exponent < 7) {
            return bd.toPlainString();
        }
        // Otherwise one digit goes before the point, with no "+" in the exponent: 2.5E+8 prints
        // "2.5E8", which VALUE_PATTERN reads back.
        String digits = bd.unscaledValue().abs().toString();
        StringBuilder sb = new StringBuilder();
        if (bd.signum() < 0) {
            sb.append('-');
        }
        sb.append(digits.charAt(0));
        if (digits.length() > 1) {
            sb.append('.').append(digits, 1, digits.length());
        }
        sb.append('E').append(exponent);
        return sb.toString();
    }
}
