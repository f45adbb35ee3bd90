/*
 * Keeps a map from symbol to unit, filled by the constructor and extended by registerBaseUnit, and
 * reads unit text with a recursive-descent parser. parseUnit first tries the whole text as a
 * symbol, then lets Parser walk it: expression chains terms with product and quotient signs left
 * to right, term applies an optional ^ exponent, and factor reads either a parenthesised
 * expression or a token. resolveToken finds that token in the map, directly or after splitting off
 * a prefix. After construction the map is read and extended under the instance lock.
 */
package org.brametro.math.units;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.brametro.math.Rational;

/**
 * Registry of the units known by symbol, and reader of unit symbols: {@link #parseUnit(String)}
 * reads every symbol {@link Unit#getSymbol()} writes ("MeV", "b/(sr.MeV)", "eV^(1/2)", "1/s").
 */
public final class Units {

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation runs
     * the constructor once even when threads race.
     */
    private static class LazyHolder {
        private static final Units INSTANCE = new Units();
    }

    /**
     * Keyed by getSymbol(); register replaces any earlier unit with the same symbol.
     */
    private final Map<String, Unit> bySymbol = new HashMap<String, Unit>();

    private Units() {
        register(Unit.PERCENT);
        register(Unit.ARBITRARY);
        register(Unit.SEE_TEXT);

        register(SIUnit.METER);
        register(SIUnit.SECOND);
        register(SIUnit.AMPERE);
        register(SIUnit.RADIAN);
        register(SIUnit.STERADIAN);
        register(SIUnit.KILOGRAM);
        register(SIUnit.GRAM);
        register(SIUnit.KELVIN);
        register(SIUnit.MOLE);
        register(SIUnit.JOULE);

        register(NuclearUnit.ELECTRONVOLT);
        register(NuclearUnit.BARN);
        register(NuclearUnit.LIGHT_SPEED);
        register(NuclearUnit.MASS_NUMBER);
        register(NuclearUnit.PARTICLES);
        register(NuclearUnit.PRODUCTS);
        register(NuclearUnit.NEUTRONS);
        register(NuclearUnit.GAMMAS);
        register(NuclearUnit.NUCLEI);
        register(NuclearUnit.ATOMS);
        register(NuclearUnit.FISSIONS);
        register(NuclearUnit.DECAY);
        register(NuclearUnit.REACTION);
        register(NuclearUnit.INCIDENT_PROJECTILES);
        register(NuclearUnit.FISSIONS_x100);
        register(NuclearUnit.REACTION_x100);
        register(NuclearUnit.INCIDENT_PROJECTILES_x100);

        register(CommonUnit.ANGSTROM);
        register(CommonUnit.DEGREE);
        register(CommonUnit.ARC_MINUTE);
        register(CommonUnit.ARC_SECOND);
        register(CommonUnit.BECQUEREL);
        register(CommonUnit.CURIE);
        register(CommonUnit.COULOMB);
        register(CommonUnit.AMPERE_SECOND);
        register(CommonUnit.AMPERE_HOUR);

        Unit minute = new NamedUnit("min", "minute", SIUnit.SECOND, new BigDecimal("60"), false);
        Unit hour = new NamedUnit("h", "hour", SIUnit.SECOND, new BigDecimal("3600"), false);
        Unit day = new NamedUnit("d", "day", SIUnit.SECOND, new BigDecimal("86400"), false);
        // Julian year, 365.25 days
        Unit year = new NamedUnit("yr", "year", SIUnit.SECOND, new BigDecimal("31557600"), true);
        register(minute);
        register(hour);
        register(day);
        // yr is prefixable, so a token such as Myr splits into M and yr.
        register(year);

        register(new NamedUnit("Gy", "gray", SIUnit.JOULE.divide(SIUnit.KILOGRAM), BigDecimal.ONE, true));

        // A number v in °C is v + 273.15 K: 20 °C is 293.15 K.
        register(new NamedUnit("\u00B0C", "degree Celsius", SIUnit.KELVIN, BigDecimal.ONE, new BigDecimal("273.15"),
            false));
        // 5/9 is rounded to 34 digits. The Fahrenheit offset is 459.67 × 5/9, about 255.372 K, so
        // 32 °F is 17.778 + 255.372 = 273.15 K.
        BigDecimal fiveNinths = new BigDecimal(5).divide(new BigDecimal(9), Unit.MC);
        register(new NamedUnit("\u00B0F", "degree Fahrenheit", SIUnit.KELVIN, fiveNinths,
            new BigDecimal("459.67").multiply(fiveNinths, Unit.MC), false));
        // Rankine shares the 5/9 factor with no offset: 491.67 °R is 273.15 K.
        register(new NamedUnit("\u00B0R", "degree Rankine", SIUnit.KELVIN, fiveNinths, false));
    }

    public static Units getInstance() {
        return LazyHolder.INSTANCE;
    }

    private void register(Unit u) {
        bySymbol.put(u.getSymbol(), u);
    }

    /**
     * The unit registered under this exact symbol, or null.
     */
    public synchronized Unit getFromSymbol(String symbol) {
        // Exact match only; prefixed and compound symbols go through parseUnit.
        return bySymbol.get(symbol);
    }

    /**
     * Registers a new base unit, a dimension of its own (a unit code nothing else knows). When the
     * symbol is already registered, the registered unit is returned.
     */
    public synchronized Unit registerBaseUnit(String symbol, String name) {
        // An existing unit of any kind is returned as is, and the given name is then ignored.
        Unit u = bySymbol.get(symbol);
        if (u == null) {
            u = new BaseUnit(symbol, name, false);
            bySymbol.put(symbol, u);
        }
        return u;
    }

    /**
     * Reads a unit symbol: registered symbols, prefixed symbols (MeV), products ("." or "*"),
     * quotients ("/"), powers ("^2", "^-1", "^(1/2)") and parentheses. An empty text or "1" is
     * dimensionless.
     *
     * @throws UnknowUnitException if a part of the text is no known unit
     */
    public Unit parseUnit(String text) throws UnknowUnitException {
        if (text == null) {
            throw new UnknowUnitException("null unit");
        }
        String s = text.trim();
        if (s.length() == 0 || s.equals("1")) {
            return Unit.DIMENSIONLESS;
        }
        // The whole text is tried first because symbols holding spaces or dots, such as arb. units
        // or see text, would otherwise be cut into tokens by the parser.
        Unit u = getFromSymbol(s);
        if (u != null) {
            return u;
        }
        Parser p = new Parser(s);
        Unit result = p.expression();
        p.skipSpaces();
        // expression stops at any character it cannot use, so leftovers such as the ) in MeV) end
        // up here.
        if (p.pos < s.length()) {
            throw new UnknowUnitException("Unexpected character '" + s.charAt(p.pos) + "' in unit [" + s + "]");
        }
        return result;
    }

    /**
     * A single symbol, possibly prefixed.
     */
    private Unit resolveToken(String token, String whole) throws UnknowUnitException {
        if (token.equals("1")) {
            return Unit.DIMENSIONLESS;
        }
        Unit u = getFromSymbol(token);
        if (u != null) {
            return u;
        }
        // Two-letter prefixes are tried first, so dam reads as DECA on m before d is tried. MeV
        // misses on Me and succeeds with M plus eV. The length test keeps a non-empty unit after
        // the prefix, and a prefix before a unit that takes none, as in kkg, falls through to the
        // exception.
        for (int len = 2; len >= 1; len--) {
            if (token.length() > len) {
                Prefix prefix = Prefix.forSymbol(token.substring(0, len));
                Unit base = getFromSymbol(token.substring(len));
                if (prefix != null && base != null && base.isPrefixable()) {
                    return prefix.unit(base);
                }
            }
        }
        throw new UnknowUnitException("Unknown unit [" + token + "] in [" + whole + "]");
    }

    private static boolean isOperator(char c) {
        // These characters end a token; U+00B7 is the middle dot, read as a product like . and *.
        return c == '.' || c == '*' || c == '\u00B7' || c == '/' || c == '^' || c == '(' || c == ')';
    }

    private final class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        void skipSpaces() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        Unit expression() throws UnknowUnitException {
            // Product and quotient have equal rank and group left to right: b/sr.MeV is
            // (b/sr).MeV, so a divisor made of two units needs parentheses, as in b/(sr.MeV).
            Unit u = term();
            while (true) {
                skipSpaces();
                if (pos >= s.length()) {
                    return u;
                }
                char c = s.charAt(pos);
                if (c == '.' || c == '*' || c == '\u00B7') {
                    pos++;
                    u = u.multiply(term());
                } else if (c == '/') {
                    pos++;
                    u = u.divide(term());
                } else {
                    // Any other character, such as a closing ), is left for factor or parseUnit to
                    // check.
                    return u;
                }
            }
        }

        Unit term() throws UnknowUnitException {
            Unit u = factor();
            skipSpaces();
            // ^ binds tighter than . and /, so m/s^2 is m/(s^2).
            if (pos < s.length() && s.charAt(pos) == '^') {
                pos++;
                u = u.pow(exponent());
            }
            return u;
        }

        Rational exponent() throws UnknowUnitException {
            skipSpaces();
            // Without parentheses the exponent is one signed integer; a fraction such as eV^(1/2)
            // needs them.
            boolean paren = pos < s.length() && s.charAt(pos) == '(';
            if (paren) {
                pos++;
            }
            int num = integer();
            int den = 1;
            skipSpaces();
            if (paren && pos < s.length() && s.charAt(pos) == '/') {
                pos++;
                den = integer();
            }
            if (paren) {
                skipSpaces();
                if (pos >= s.length() || s.charAt(pos) != ')') {
                    throw new UnknowUnitException("Missing ')' in unit [" + s + "]");
                }
                pos++;
            }
            return new Rational(num, den);
        }

        int integer() throws UnknowUnitException {
            skipSpaces();
            int start = pos;
            if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                pos++;
            }
            while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                pos++;
            }
            try {
                // No digits, a lone sign or a number past int range all fail here and become an
                // UnknowUnitException.
                return Integer.parseInt(s.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new UnknowUnitException("Bad exponent in unit [" + s + "]");
            }
        }

        Unit factor() throws UnknowUnitException {
            skipSpaces();
            if (pos >= s.length()) {
                throw new UnknowUnitException("Unit expected at end of [" + s + "]");
            }
            if (s.charAt(pos) == '(') {
                pos++;
                Unit u = expression();
                skipSpaces();
                if (pos >= s.length() || s.charAt(pos) != ')') {
                    throw new UnknowUnitException("Missing ')' in unit [" + s + "]");
                }
                pos++;
                return u;
            }
            int start = pos;
            // A token runs up to the next operator or space, so a registered symbol containing one
            // is found only when it is the whole text.
            while (pos < s.length() && !isOperator(s.charAt(pos)) && !Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
            // An operator where a unit should start, as the / in /s, leaves the token empty; 1/s
            // works because 1 is a token.
            if (start == pos) {
                throw new UnknowUnitException("Unit expected at '" + s.charAt(pos) + "' in [" + s + "]");
            }
            return resolveToken(s.substring(start, pos), s);
        }
    }
}
