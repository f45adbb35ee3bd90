/*
 * Checks the interpolation laws that ENDF_InterpolatorChooser.choose returns for ENDF INT codes
 * against closed forms. interpolate is called as (x1, y1, x2, y2, x), integral as (x1, y1, x2, y2,
 * a, b) and intersection as (x1, y1, x2, y2, y). It also checks how two-digit codes are typed and
 * refused, and how LegendreBaseNormalized turns Legendre coefficients into power-series ones.
 */
package org.brametro.janis.format.endf.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.brametro.math.DoubleRange;
import org.junit.Test;

public class ENDF_InterpolatorChooserTest {

    @Test
    public void linLogIsLinearInTheLogarithmOfX() {
        // y = 2 ln(x/1) / ln(100): at x = 10, ln(10)/ln(100) = 1/2, so y = 1
        ENDF_Interpolator law = ENDF_InterpolatorChooser.choose(3);
        assertEquals(3, law.getINTCode());
        assertEquals(1.0, law.interpolate(1, 0, 100, 2, 10), 1e-12);
        // integral of 2 ln(x)/ln(100) = ln(x)/ln(10) from 1 to 10: [x ln x - x]/ln 10 = (10 ln 10 - 9)/ln 10
        assertEquals(10 - 9 / Math.log(10), law.integral(1, 0, 100, 2, 1, 10), 1e-12);
    }

    @Test
    public void logLogFollowsAPowerLaw() {
        // (1, 1) and (10, 100) lie on y = x^2
        ENDF_Interpolator law = ENDF_InterpolatorChooser.choose(5);
        // The exponent that fits both points is ln(100)/ln(10) = 2, so x = sqrt(10) gives 10.
        assertEquals(10.0, law.interpolate(1, 1, 10, 100, Math.sqrt(10)), 1e-9);
        // integral of x^2 from 1 to 10 = (1000 - 1)/3 = 333
        assertEquals(333.0, law.integral(1, 1, 10, 100, 1, 10), 1e-9);
        // y = 4 at x = 2
        DoubleRange x = law.intersection(1, 1, 10, 100, 4);
        assertEquals(2.0, x.getMin(), 1e-12);
        // y = x^2 rises over the whole segment, so only one abscissa meets y = 4 and the range is
        // a single point.
        assertTrue(x.isPoint());
    }

    @Test
    public void logLinIsExponentialAndFallsBackToLinearWithAZero() {
        ENDF_Interpolator law = ENDF_InterpolatorChooser.choose(4);
        // Between (0, 1) and (1, e), ln y rises linearly from 0 to 1, that is y = e^x, so x = 0.5
        // gives sqrt(e).
        assertEquals(Math.sqrt(Math.E), law.interpolate(0, 1, 1, Math.E, 0.5), 1e-12);
        // no logarithm of a zero ordinate: linear between (0, 0) and (1, 2)
        assertEquals(1.0, law.interpolate(0, 0, 1, 2, 0.5), 1e-12);
    }

    @Test
    public void histogramKeepsTheLeftValue() {
        ENDF_Interpolator law = ENDF_InterpolatorChooser.choose(1);
        // Code 1 keeps y1 = 3 across the whole step, even at 1.9 next to x2 = 2, hence the exact
        // tolerance of 0.
        assertEquals(3.0, law.interpolate(1, 3, 2, 5, 1.9), 0);
        // The value 3 over a width of 1.75 - 1.25 = 0.5 gives 1.5.
        assertEquals(1.5, law.integral(1, 3, 2, 5, 1.25, 1.75), 1e-12);
        // The step takes only the value 3, so no x reaches y = 4.
        assertTrue(law.intersection(1, 3, 2, 5, 4).isEmpty());
    }

    @Test
    public void twoDimensionalCodesAreTypedByTheirTens() {
        // The expected types follow the tens digit plus one: 2 gives 1, 12 gives 2 and 25 gives 3.
        assertEquals(1, ENDF_InterpolatorChooser.getType(2));
        assertEquals(2, ENDF_InterpolatorChooser.getType(12));
        assertEquals(3, ENDF_InterpolatorChooser.getType(25));
        assertTrue(ENDF_InterpolatorChooser.isConstant(11));
        assertFalse(ENDF_InterpolatorChooser.isConstant(22));
        try {
            // choose must refuse a two-digit code with IllegalArgumentException instead of
            // returning a law.
            ENDF_InterpolatorChooser.choose(12);
            fail("12 is not a plain law");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            ENDF_InterpolatorChooser.getType(6);
            fail("6 is not supported");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void legendreCoefficientsBecomeCanonical() {
        // 1/2 + 3/2 a1 P1 + 5/2 a2 P2 with a1 = 0.2, a2 = 0.4: P2 = (3x^2 - 1)/2
        double[] c = LegendreBaseNormalized.INSTANCE.toCanonicalCoeffs(new double[] { 0.2, 0.4 });
        // The constant term is 1/2 from order zero minus 5/2 * 0.4 / 2 = 0.5 from P2, so it is 0.
        assertEquals(0.5 - 0.5, c[0], 1e-12);
        // The x term is 3/2 * 0.2 = 0.3.
        assertEquals(0.3, c[1], 1e-12);
        // The x^2 term is 5/2 * 0.4 * 3/2 = 1.5.
        assertEquals(1.5, c[2], 1e-12);
    }
}
