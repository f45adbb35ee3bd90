/*
 * Holds a fraction in lowest terms with a positive denominator, so equality is a plain field
 * comparison and zero is always 0/1. Every arithmetic method builds its result through the
 * constructor, so each result is reduced the same way.
 */
package org.brametro.math;

import java.io.Serializable;

/**
 * Immutable fraction numerator/denominator, kept reduced with a positive denominator. Used as the
 * exponent of a unit (eV^(1/2)).
 */
public final class Rational implements Serializable, Comparable<Rational> {

    private static final long serialVersionUID = 1L;

    public static final Rational ONE = new Rational(1, 1);

    private final int numerator;
    private final int denominator;

    public Rational(int numerator, int denominator) {
        if (denominator == 0) {
            throw new ArithmeticException("Denominator is zero");
        }
        // Moves the sign to the numerator: 4/-6 becomes -4/6.
        if (denominator < 0) {
            numerator = -numerator;
            denominator = -denominator;
        }
        // Dividing by the gcd finishes the reduction: gcd(4, 6) = 2 gives -2/3. A zero numerator
        // gives gcd(0, d) = d, hence 0/1.
        int g = gcd(Math.abs(numerator), denominator);
        if (g == 0) {
            g = 1;
        }
        this.numerator = numerator / g;
        this.denominator = denominator / g;
    }

    /**
     * Euclid's algorithm; with a zero first argument it returns the second.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    public int getNumerator() {
        return numerator;
    }

    public boolean isInteger() {
        return denominator == 1;
    }

    public boolean isZero() {
        return numerator == 0;
    }

    public int signum() {
        return Integer.signum(numerator);
    }

    /**
     * Cross-multiplies and lets the constructor reduce: 1/2 + 1/3 = 5/6, and 1/2 + 1/2 = 4/4 = 1.
     */
    public Rational add(Rational r) {
        return new Rational(numerator * r.denominator + r.numerator * denominator, denominator * r.denominator);
    }

    public Rational multiply(Rational r) {
        return new Rational(numerator * r.numerator, denominator * r.denominator);
    }

    public Rational negate() {
        return new Rational(-numerator, denominator);
    }

    public Rational abs() {
        return numerator < 0 ? negate() : this;
    }

    public double doubleValue() {
        return (double) numerator / denominator;
    }

    public int compareTo(Rational r) {
        // The products are taken in long so that two int factors cannot overflow; with both
        // denominators positive, the cross products order the fractions by value.
        long a = (long) numerator * r.denominator;
        long b = (long) r.numerator * denominator;
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Rational)) {
            return false;
        }
        Rational r = (Rational) o;
        return numerator == r.numerator && denominator == r.denominator;
    }

    @Override
    public int hashCode() {
        // This is consistent with equals because every instance is stored reduced.
        return 31 * numerator + denominator;
    }

    /**
     * "3" for an integer, "3/2" otherwise.
     */
    @Override
    public String toString() {
        return isInteger() ? String.valueOf(numerator) : numerator + "/" + denominator;
    }
}
