package org.brametro.math.units;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.brametro.math.Rational;

/**
 * A physical unit. Every unit is known through its dimension, a product of powers of
 * {@link BaseUnit base units}, and the factor that turns a number in this unit into a number in
 * that product of base units (eV: 1.602176634E-19 kg.m^2/s^2). Two units are homogeneous when
 * their dimensions are the same; values then convert from one into the other.
 * <p>
 * Units combine with {@link #multiply(Unit)}, {@link #divide(Unit)}, {@link #invert()} and
 * {@link #pow(int)}; prefixes come from {@link Prefix#unit(Unit)}. The symbol of a combined unit
 * ("b/(sr.MeV)") is read back by {@link Units#parseUnit(String)}.
 */
public abstract class Unit implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * DECIMAL128 keeps 34 significant digits; it is used for factor quotients and powers.
     */
    static final MathContext MC = MathContext.DECIMAL128;

    /** No unit: a pure number. Its symbol is empty. */
    public static final Unit DIMENSIONLESS = new DimensionlessUnit();

    /** Percent: kept as its own dimension, so a relative (percent) error is never taken for an absolute one. */
    public static final Unit PERCENT = new BaseUnit("%", "percent", false);

    /** Arbitrary units: values that cannot be converted into anything else. */
    public static final Unit ARBITRARY = new BaseUnit("arb. units", "arbitrary units", false);

    /** The unit is given in the text of the data. */
    public static final Unit SEE_TEXT = new BaseUnit("see text", "see text", false);

    Unit() {
    }

    /** Symbol of this unit, as shown after a number ("MeV", "b/sr"). */
    public abstract String getSymbol();

    /** Readable name of this unit ("mega electronvolt"). */
    public abstract String getName();

    /**
     * Dimension of this unit as powers of base units, sorted by base unit symbol.
     */
    abstract Map<BaseUnit, Rational> getBaseDimensions();

    /**
     * Factor turning a number in this unit into a number in the product of base units of its
     * dimension.
     */
    abstract BigDecimal getFactor();

    /**
     * Offset added after the factor (only temperatures in degrees Celsius, Fahrenheit...).
     */
    BigDecimal getOffset() {
        return BigDecimal.ZERO;
    }

    /**
     * The simple units (base, named or prefixed units) this unit is the product of, with their
     * exponents, in the order they were combined.
     */
    Map<Unit, Rational> getComponents() {
        Map<Unit, Rational> m = new LinkedHashMap<Unit, Rational>();
        // A simple unit is itself to the power one.
        m.put(this, Rational.ONE);
        return m;
    }

    /**
     * Whether a {@link Prefix} may be put in front of this unit.
     */
    boolean isPrefixable() {
        return false;
    }

    /**
     * This unit without its prefixes: MeV gives eV, mb/MeV gives b/eV.
     */
    public Unit getUnscaledUnit() {
        return this;
    }

    public boolean isDimensionLess() {
        // Decided by an empty dimension map, not by the symbol.
        return getBaseDimensions().isEmpty();
    }

    /**
     * Whether values in this unit can be converted into the given unit.
     */
    public boolean isHomogeneous(Unit unit) {
        if (unit == null) {
            return false;
        }
        // Compares dimensions only, not factors or offsets: eV and J are homogeneous, as are K and
        // degrees Celsius.
        return getBaseDimensions().equals(unit.getBaseDimensions());
    }

    public Unit multiply(Unit unit) {
        // Works on a copy, so this unit's components are never changed. Insertion order keeps the
        // order in which units were combined.
        Map<Unit, Rational> m = new LinkedHashMap<Unit, Rational>(getComponents());
        for (Map.Entry<Unit, Rational> e : unit.getComponents().entrySet()) {
            add(m, e.getKey(), e.getValue());
        }
        return DerivedUnit.of(m);
    }

    public Unit divide(Unit unit) {
        Map<Unit, Rational> m = new LinkedHashMap<Unit, Rational>(getComponents());
        for (Map.Entry<Unit, Rational> e : unit.getComponents().entrySet()) {
            // Division adds the negated exponents, so a unit divided by itself leaves an empty
            // map.
            add(m, e.getKey(), e.getValue().negate());
        }
        return DerivedUnit.of(m);
    }

    public Unit invert() {
        return pow(-1);
    }

    public Unit pow(int n) {
        return pow(new Rational(n, 1));
    }

    public Unit pow(Rational r) {
        Map<Unit, Rational> m = new LinkedHashMap<Unit, Rational>();
        for (Map.Entry<Unit, Rational> e : getComponents().entrySet()) {
            // Every exponent is multiplied: (b/sr)^2 gives b^2 and sr^-2, and pow(0) leaves an
            // empty map.
            add(m, e.getKey(), e.getValue().multiply(r));
        }
        return DerivedUnit.of(m);
    }

    static void add(Map<Unit, Rational> m, Unit u, Rational r) {
        Rational old = m.get(u);
        Rational sum = old == null ? r : old.add(r);
        // Zero exponents are removed so cancelled units leave no trace: m.s divided by s leaves m.
        if (sum.isZero()) {
            m.remove(u);
        } else {
            m.put(u, sum);
        }
    }

    /**
     * Converts a number in this unit into the given unit.
     *
     * @throws UnitException if the units are not homogeneous
     */
    BigDecimal convert(BigDecimal v, Unit to) {
        // The same unit returns the number unchanged, with no rounding.
        if (this.equals(to)) {
            return v;
        }
        checkHomogeneous(to);
        // The value passes through base units: v*factor + offset. 25 degrees C gives 25*1 + 273.15
        // = 298.15 K; into degrees F that is (298.15 - 255.372...)/(5/9) = 77.
        BigDecimal base = v.multiply(getFactor()).add(getOffset());
        BigDecimal num = base.subtract(to.getOffset());
        BigDecimal f = to.getFactor();
        try {
            // Exact division when the quotient terminates. It throws for a divisor like the
            // rounded 5/9 whose quotient does not.
            return num.divide(f);
        } catch (ArithmeticException e) {
            // not a terminating decimal: keep at least 16 significant digits
            int precision = Math.max(v.precision(), 16);
            return num.divide(f, new MathContext(precision)).stripTrailingZeros();
        }
    }

    /**
     * Converts a number in this unit into the given unit.
     *
     * @throws UnitException if the units are not homogeneous
     */
    double convert(double v, Unit to) {
        if (this.equals(to)) {
            return v;
        }
        checkHomogeneous(to);
        double fFrom = getFactor().doubleValue();
        double fTo = to.getFactor().doubleValue();
        double offFrom = getOffset().doubleValue();
        double offTo = to.getOffset().doubleValue();
        // Without offsets, the ratio of factors is taken in DECIMAL128 before the single double
        // multiply, so it is not built from two rounded doubles.
        if (offFrom == 0.0 && offTo == 0.0) {
            return v * getFactor().divide(to.getFactor(), MC).doubleValue();
        }
        // With an offset, the steps follow the BigDecimal version, in double.
        return (v * fFrom + offFrom - offTo) / fTo;
    }

    void checkHomogeneous(Unit to) {
        if (!isHomogeneous(to)) {
            throw new UnitException("Non homogeneous units : [" + getSymbol() + "] and [" + to.getSymbol() + "]");
        }
    }

    /**
     * TreeMap keeps base units sorted, as getBaseDimensions promises; its keys must be comparable.
     */
    static Map<BaseUnit, Rational> newDimensions() {
        return new TreeMap<BaseUnit, Rational>();
    }

    static void addDimensions(Map<BaseUnit, Rational> to, Map<BaseUnit, Rational> dims, Rational power) {
        for (Map.Entry<BaseUnit, Rational> e : dims.entrySet()) {
            Rational old = to.get(e.getKey());
            // Powers are scaled before adding: m^2 taken to the power 1/2 gives m^1.
            Rational sum = e.getValue().multiply(power);
            if (old != null) {
                sum = sum.add(old);
            }
            // Zero powers are removed so equal dimensions give equal maps.
            if (sum.isZero()) {
                to.remove(e.getKey());
            } else {
                to.put(e.getKey(), sum);
            }
        }
    }

    static BigDecimal pow(BigDecimal f, Rational r) {
        // Integer powers stay in BigDecimal. A negative power is one over the positive power:
        // 1000^-2 = 1E-6.
        if (r.isInteger()) {
            int n = r.getNumerator();
            if (n >= 0) {
                return f.pow(n, MC);
            }
            return BigDecimal.ONE.divide(f.pow(-n, MC), MC);
        }
        // Fractional powers go through double, so only about 16 digits hold: 1E+6^(1/2) gives
        // 1000.
        return new BigDecimal(Math.pow(f.doubleValue(), r.doubleValue()), MC);
    }

    static String exponentString(Rational r) {
        // Fractions are bracketed so the parser's "^(n/d)" form reads them back; integers are
        // written bare.
        return r.isInteger() ? r.toString() : "(" + r + ")";
    }

    static boolean sameMaps(Map<?, ?> a, Map<?, ?> b) {
        // Maps are equal when sizes match and every key of a has an equal value in b. Values of a
        // must not be null.
        if (a.size() != b.size()) {
            return false;
        }
        Iterator<? extends Map.Entry<?, ?>> it = a.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> e = it.next();
            if (!e.getValue().equals(b.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return getSymbol();
    }
}
