/*
 * Stores a unit as an ordered map from component units to rational exponents, and the insertion
 * order fixes the order of units in the symbol and name. Symbol and name put the positive
 * exponents before the "/" or "per". Dimensions and factor are combined from the components,
 * weighted by their exponents. The static of method is the only way to build one, and it returns a
 * simpler unit when the product is empty or is a single unit to the power one.
 */
package org.brametro.math.units;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brametro.math.Rational;

/**
 * A product of powers of simple units (b/sr, mb/(sr.MeV), eV^(1/2)).
 */
public final class DerivedUnit extends Unit {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<Unit, Rational> components;

    private DerivedUnit(Map<Unit, Rational> components) {
        // The map is copied so that later changes to the caller's map cannot alter this unit.
        this.components = new LinkedHashMap<Unit, Rational>(components);
    }

    /**
     * The unit for the given product: dimensionless when empty, the unit itself for a single unit
     * to the power one.
     */
    static Unit of(Map<Unit, Rational> components) {
        if (components.isEmpty()) {
            return Unit.DIMENSIONLESS;
        }
        // A lone unit to the power one collapses to itself, so m^1 is just m; a lone unit with any
        // other exponent, such as s^-1, stays derived.
        if (components.size() == 1) {
            Map.Entry<Unit, Rational> e = components.entrySet().iterator().next();
            if (e.getValue().equals(Rational.ONE)) {
                return e.getKey();
            }
        }
        return new DerivedUnit(components);
    }

    @Override
    Map<Unit, Rational> getComponents() {
        // Returns a copy, so callers may change it without touching this unit.
        return new LinkedHashMap<Unit, Rational>(components);
    }

    /**
     * "a.b^2/(c.d)": the units with a positive exponent, then those with a negative one.
     */
    @Override
    public String getSymbol() {
        List<List<String>> parts = split(true);
        List<String> num = parts.get(0);
        List<String> den = parts.get(1);
        StringBuilder sb = new StringBuilder();
        // With no positive exponent, a "1" stands before the divisor, so {s: -1} gives "1/s"; an
        // empty product gives "".
        if (num.isEmpty()) {
            sb.append(den.isEmpty() ? "" : "1");
        } else {
            sb.append(String.join(".", num));
        }
        // A single divisor needs no parentheses ("b/sr"); two or more are grouped, so {mb: 1, sr:
        // -1, MeV: -1} gives "mb/(sr.MeV)".
        if (den.size() == 1) {
            sb.append('/').append(den.get(0));
        } else if (den.size() > 1) {
            sb.append("/(").append(String.join(".", den)).append(')');
        }
        return sb.toString();
    }

    @Override
    public String getName() {
        List<List<String>> parts = split(false);
        // With no positive exponents, the name starts directly with "per".
        StringBuilder sb = new StringBuilder(String.join(" ", parts.get(0)));
        if (!parts.get(1).isEmpty()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append("per ").append(String.join(" ", parts.get(1)));
        }
        return sb.toString();
    }

    /**
     * The symbols (or names) of the components with a positive exponent, then of those with a
     * negative one, each followed by its exponent when it is not one.
     */
    private List<List<String>> split(boolean symbols) {
        List<String> num = new ArrayList<String>();
        List<String> den = new ArrayList<String>();
        for (Map.Entry<Unit, Rational> e : components.entrySet()) {
            Rational r = e.getValue();
            String s = symbols ? e.getKey().getSymbol() : e.getKey().getName();
            // The exponent is written without its sign, because the side of the split already
            // shows it; an exponent of one or minus one is left out entirely.
            Rational a = r.abs();
            if (!a.equals(Rational.ONE)) {
                s = s + "^" + exponentString(a);
            }
            (r.signum() > 0 ? num : den).add(s);
        }
        return Arrays.asList(num, den);
    }

    @Override
    Map<BaseUnit, Rational> getBaseDimensions() {
        Map<BaseUnit, Rational> d = newDimensions();
        for (Map.Entry<Unit, Rational> e : components.entrySet()) {
            // Each component's base dimensions are added with its exponent as the weight, so cm^2
            // adds twice the dimensions of cm.
            addDimensions(d, e.getKey().getBaseDimensions(), e.getValue());
        }
        return d;
    }

    @Override
    BigDecimal getFactor() {
        BigDecimal f = BigDecimal.ONE;
        for (Map.Entry<Unit, Rational> e : components.entrySet()) {
            // The total factor is the product of each component's factor raised to its exponent,
            // rounded to Unit.MC at each step.
            f = f.multiply(pow(e.getKey().getFactor(), e.getValue()), MC);
        }
        return f;
    }

    @Override
    public Unit getUnscaledUnit() {
        Map<Unit, Rational> m = new LinkedHashMap<Unit, Rational>();
        for (Map.Entry<Unit, Rational> e : components.entrySet()) {
            // Components whose unscaled units coincide are merged by add, and of may then collapse
            // the result to a single unit.
            add(m, e.getKey().getUnscaledUnit(), e.getValue());
        }
        return of(m);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DerivedUnit && sameMaps(components, ((DerivedUnit) o).components);
    }

    @Override
    public int hashCode() {
        // A map's hash ignores entry order, so two products listing the same units in different
        // orders hash alike.
        return components.hashCode();
    }
}
