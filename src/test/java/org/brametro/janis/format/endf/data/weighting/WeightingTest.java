/*
 * Checks Weighting.weigth, which averages a tabulated cross section over energy groups under a
 * weighting spectrum and returns one value per group as a histogram, against closed-form averages
 * of sigma(E) = E. It also checks that BoundsGroupSet refuses bounds that do not increase.
 */
package org.brametro.janis.format.endf.data.weighting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.brametro.janis.data.HistogramFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.junit.Test;

public class WeightingTest {

    /** sigma(E) = E, lin-lin between (1, 1) and (4, 4) */
    private static ENDF_Tabulated1 linear() {
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 2),
            new int[] { 2 }, new int[] { 2 }, new double[] { 1, 4 }, new double[] { 1, 4 });
        return new ENDF_Tabulated1(Variable.E, tab1);
    }

    @Test
    public void groupAverageOverASlowingDownSpectrum() throws Exception {
        // <E> over 1/E on [a, b] = (b - a) / ln(b/a): 1/ln 2 on [1, 2], 2/ln 2 on [2, 4]
        WeightingParameters parameters = new WeightingParameters(new SlowingSpectrumParameters(1.0),
            new BoundsGroupSet("2 groups", new double[] { 1, 2, 4 }), Variable.E, Variable.E, 1e-8);
        HistogramFunction averages = Weighting.weigth(linear(), parameters, null);
        // The histogram bounds are the group bounds.
        assertArrayEquals(new double[] { 1, 2, 4 }, averages.getXBounds(), 0);
        // 1/ln 2 is about 1.4427 and 2/ln 2 about 2.8854.
        assertEquals(1 / Math.log(2), averages.getYValues()[0], 1e-6);
        assertEquals(2 / Math.log(2), averages.getYValues()[1], 1e-6);
    }

    @Test
    public void groupsOutsideTheSpectrumAreLeftOutAndTheDataIsZeroOutsideItsRange() throws Exception {
        // constant spectrum; sigma is 0 on [4, 6]: average over [2, 6] = (int_2^4 E dE) / 4 = 6/4
        WeightingParameters parameters = new WeightingParameters(new ConstantSpectrumParameters(),
            new AverageGroupSet(2, 6), Variable.E, Variable.E, 1e-8);
        HistogramFunction averages = Weighting.weigth(linear(), parameters, null);
        // One group, [2, 6]: the integral of E from 2 to 4 is (16 - 4)/2 = 6, divided by the width
        // 4; the part [4, 6] adds nothing because sigma stops at 4.
        assertEquals(1.5, averages.getYValues()[0], 1e-9);
    }

    @Test
    public void badGroupsAreRefused() {
        try {
            // The bound 3 followed by 2 breaks ascending order.
            new BoundsGroupSet("bad", new double[] { 1, 3, 2 });
            fail("bounds must increase");
        } catch (BadGroupException e) {
            // 5 is the problem type this constructor reports for such bounds.
            assertEquals(5, e.getProblemType());
        }
    }
}
