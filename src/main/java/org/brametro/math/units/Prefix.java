/*
 * Twenty fixed SI prefixes, each holding a symbol, a name and a power of ten. unit() wraps an
 * unprefixed unit in a ScaledUnit; for a unit that already is one, it sums the two powers and
 * looks the new prefix up by exponent. forSymbol is the lookup that Units uses to split a token
 * into a prefix and a unit. Equality and hash rest on the exponent alone.
 */
package org.brametro.math.units;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * SI prefixes (k, M, m, µ...). {@link #unit(Unit)} gives the prefixed unit: Prefix.MEGA.unit(eV)
 * is MeV.
 */
public final class Prefix implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Prefix YOTTA = new Prefix("Y", "yotta", 24);
    public static final Prefix ZETTA = new Prefix("Z", "zetta", 21);
    public static final Prefix EXA = new Prefix("E", "exa", 18);
    public static final Prefix PETA = new Prefix("P", "peta", 15);
    public static final Prefix TERA = new Prefix("T", "tera", 12);
    public static final Prefix GIGA = new Prefix("G", "giga", 9);
    public static final Prefix MEGA = new Prefix("M", "mega", 6);
    public static final Prefix KILO = new Prefix("k", "kilo", 3);
    public static final Prefix HECTO = new Prefix("h", "hecto", 2);
    public static final Prefix DECA = new Prefix("da", "deca", 1);
    public static final Prefix DECI = new Prefix("d", "deci", -1);
    public static final Prefix CENTI = new Prefix("c", "centi", -2);
    public static final Prefix MILLI = new Prefix("m", "milli", -3);
    public static final Prefix MICRO = new Prefix("\u00B5", "micro", -6);
    public static final Prefix NANO = new Prefix("n", "nano", -9);
    public static final Prefix PICO = new Prefix("p", "pico", -12);
    public static final Prefix FEMTO = new Prefix("f", "femto", -15);
    public static final Prefix ATTO = new Prefix("a", "atto", -18);
    public static final Prefix ZEPTO = new Prefix("z", "zepto", -21);
    public static final Prefix YOCTO = new Prefix("y", "yocto", -24);

    /**
     * Scanned in order by forExponent and forSymbol; a prefix left out of this array can never be
     * found by either of them.
     */
    private static final Prefix[] ALL = {YOTTA, ZETTA, EXA, PETA, TERA, GIGA, MEGA, KILO, HECTO, DECA, DECI, CENTI,
        MILLI, MICRO, NANO, PICO, FEMTO, ATTO, ZEPTO, YOCTO};

    private final String symbol;
    private final String name;
    private final int exponent;

    private Prefix(String symbol, String name, int exponent) {
        this.symbol = symbol;
        this.name = name;
        this.exponent = exponent;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    BigDecimal getFactor() {
        // Exact, with no rounding: MEGA gives 1E+6 and MILLI gives 0.001.
        return BigDecimal.ONE.scaleByPowerOfTen(exponent);
    }

    /**
     * The given unit with this prefix. A unit that already has a prefix gets the prefix of the
     * summed powers (kilo of milli-metre is metre).
     *
     * @throws IllegalArgumentException if the unit takes no prefix (derived units, percent...)
     */
    public Unit unit(Unit unit) {
        if (unit instanceof ScaledUnit) {
            ScaledUnit su = (ScaledUnit) unit;
            // Prefixes add by exponent: KILO on a milli-unit gives -3 + 3 = 0, so the bare unit
            // comes back; MEGA on a kilo-unit gives 6 + 3 = 9, which is GIGA.
            int e = su.getPrefix().exponent + exponent;
            if (e == 0) {
                return su.getUnscaledUnit();
            }
            Prefix p = forExponent(e);
            // Sums that have no SI prefix, such as DECA on a kilo-unit (1 + 3 = 4), fail here.
            if (p == null) {
                throw new IllegalArgumentException("No prefix for 10^" + e);
            }
            return new ScaledUnit(p, su.getUnscaledUnit());
        }
        // Checked only for units without a prefix; a ScaledUnit is rebuilt above from its own
        // unscaled unit.
        if (!unit.isPrefixable()) {
            throw new IllegalArgumentException("Unit [" + unit.getSymbol() + "] takes no prefix");
        }
        return new ScaledUnit(this, unit);
    }

    /** The prefix of the given power of ten, or null. */
    static Prefix forExponent(int exponent) {
        for (Prefix p : ALL) {
            if (p.exponent == exponent) {
                return p;
            }
        }
        return null;
    }

    /** The prefix of the given symbol ("u" is taken for micro), or null. */
    static Prefix forSymbol(String symbol) {
        // MICRO's symbol is the micro sign, so the ASCII letter u and the Greek small mu are
        // mapped to it by hand.
        if ("u".equals(symbol) || "\u03BC".equals(symbol)) {
            return MICRO;
        }
        for (Prefix p : ALL) {
            if (p.symbol.equals(symbol)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Compares exponents only, which matches hashCode returning the exponent.
        return o instanceof Prefix && ((Prefix) o).exponent == exponent;
    }

    @Override
    public int hashCode() {
        return exponent;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
