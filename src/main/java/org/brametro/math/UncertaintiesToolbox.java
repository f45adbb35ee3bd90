package org.brametro.math;

import java.math.BigDecimal;

/**
 * Writing of uncertainties.
 */
public final class UncertaintiesToolbox {

    private UncertaintiesToolbox() {
    }

    /**
     * The uncertainty in units of the last digit of the value, as written in parentheses after it:
     * 1234.5 with 1.2 gives 12 (1234.5(12)). Returns -1 when the uncertainty has digits beyond the
     * last digit of the value (it cannot be written that way).
     */
    public static int plusMinusToParenthesesNotation(BigDecimal value, BigDecimal uncertainty) {
        // 1234.5 (scale 1) with 1.2 gives 12; with 0.25 it gives 2.5, whose positive scale yields
        // -1.
        BigDecimal digits = uncertainty.abs().movePointRight(value.scale()).stripTrailingZeros();
        if (digits.scale() > 0) {
            return -1;
        }
        try {
            // An uncertainty too large for an int also gives -1.
            return digits.intValueExact();
        } catch (ArithmeticException e) {
            return -1;
        }
    }
}
