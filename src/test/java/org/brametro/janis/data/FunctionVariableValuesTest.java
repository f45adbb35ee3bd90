/*
 * Checks intersection and union of FunctionVariableValues built from point lists and from ranges,
 * comparing the resulting point arrays with a delta of 0.
 */
package org.brametro.janis.data;

import static org.junit.Assert.assertArrayEquals;

import org.brametro.math.DoubleRange;
import org.junit.Test;

/**
 * The values of a variable that operands of a computation have in common.
 */
public class FunctionVariableValuesTest {

    /**
     * Two disjoint ranges, [1,2] and [3,4], used as the right operand by both tests.
     */
    private static final FunctionVariableValues TWO_RANGES = new FunctionVariableValues(
            new DoubleRange[] { new DoubleRange(1, 2), new DoubleRange(3, 4) });

    @Test
    public void valuesInALaterRangeAreKept() {
        FunctionVariableValues values = new FunctionVariableValues(new double[] { 2.5, 3.5 });
        // 2.5 lies in the gap between the ranges and is dropped, while 3.5 falls inside [3,4] and
        // is kept.
        assertArrayEquals(new double[] { 3.5 }, values.intersection(TWO_RANGES).getValues(), 0);
    }

    @Test
    public void valuesJoinedToRangesStayCommonToThem() {
        FunctionVariableValues values = new FunctionVariableValues(new double[] { 5 });
        // The point 5 lies in neither range, and after a union with them it must still survive an
        // intersection with itself.
        assertArrayEquals(new double[] { 5 }, TWO_RANGES.union(values).intersection(values).getValues(), 0);
    }
}
