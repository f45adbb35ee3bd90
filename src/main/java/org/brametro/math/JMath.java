package org.brametro.math;

/**
 * Small mathematical functions missing from {@link Math} or named for readability.
 */
public final class JMath {

    private static final double LN10 = Math.log(10.0);

    private JMath() {
    }

    public static double log10(double x) {
        return Math.log10(x);
    }

    /** 10 to the power x. */
    public static double pow10(double x) {
        // Integral exponents below 300 in absolute value take the integer path: pow10(2.0) is
        // exactly 100.
        if (x == Math.rint(x) && Math.abs(x) < 300) {
            return pow10((int) x);
        }
        return Math.exp(x * LN10);
    }

    /** 10 to the power n, exact for the powers a double holds exactly. */
    public static double pow10(int n) {
        // 10^22 is the largest power of ten a double holds exactly.
        if (n >= 0 && n <= 22) {
            double r = 1.0;
            for (int i = 0; i < n; i++) {
                r *= 10.0;
            }
            return r;
        }
        // Both operands are exact, so the quotient is rounded only once.
        if (n < 0 && n >= -22) {
            return 1.0 / pow10(-n);
        }
        // Parsing "1E" + n gives the nearest double to the power, infinity on overflow and zero on
        // underflow.
        return Double.parseDouble("1E" + n);
    }

    public static double sqr(double x) {
        return x * x;
    }

    public static double cosh(double x) {
        return Math.cosh(x);
    }

    public static double sinh(double x) {
        return Math.sinh(x);
    }
}
