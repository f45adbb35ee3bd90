/*
 * Checks ValueRange, a min/max pair of values in any units, and the DoubleRange of plain numbers
 * behind it. Ranges are tested against values in other units, converted to a DoubleRange in a
 * given unit and back, intersected and joined, and built from values by their Builders.
 * DoubleRange is also asked for evenly spaced points.
 */
package org.brametro.math.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.brametro.math.DoubleRange;
import org.junit.Test;

public class ValueRangeTest {

    private static final Unit EV = NuclearUnit.ELECTRONVOLT;
    private static final Unit MEV = Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT);

    private static Value ev(String s) {
        return new BigDecimalValue(new BigDecimal(s), EV);
    }

    @Test
    public void valuesInOtherUnitsAreComparedToTheRange() {
        // The bounds are in eV and MeV. 1 keV falls inside, and 2e7 eV equals the upper bound and
        // is accepted, so the bounds are inclusive. 20.5 MeV falls outside.
        ValueRange r = new ValueRange(ev("1e-5"), new BigDecimalValue(new BigDecimal("20"), MEV));
        assertTrue(r.isInRange(new BigDecimalValue(BigDecimal.ONE, Prefix.KILO.unit(EV))));
        assertTrue(r.isInRange(ev("2e7")));
        assertFalse(r.isInRange(new DoubleValue(20.5, MEV)));
        assertFalse(r.isInRange(EmptyValue.INSTANCE));
        // a range value is in the range when they overlap
        assertTrue(r.isInRange(new ValueMinMax(new DoubleValue(19, MEV), new DoubleValue(30, MEV))));
        assertEquals("[1E-5 eV, 20 MeV]", r.toString());
    }

    @Test
    public void doubleRangesAreConvertedBothWays() {
        ValueRange r = new ValueRange(ev("1e3"), ev("2e7"));
        // 1e3 eV is 1e-3 MeV and 2e7 eV is 20 MeV.
        DoubleRange d = r.doubleRange(MEV);
        assertEquals(1e-3, d.getMin(), 1e-15);
        assertEquals(20.0, d.getMax(), 1e-12);
        // assertSame: an empty DoubleRange maps to the shared EMPTY instance, not to a new empty
        // range.
        assertSame(ValueRange.EMPTY, ValueRange.fromDoubleRange(DoubleRange.EMPTY, EV));
        assertTrue(ValueRange.EMPTY.doubleRange(EV).isEmpty());
        assertTrue(r.intersection(new ValueRange(ev("3e7"), ev("4e7"))).isEmpty());
        // The union covers the gap between 2e7 and 3e7 eV, giving 1e3 to 4e7.
        assertEquals(new DoubleRange(1e3, 4e7), r.union(new ValueRange(ev("3e7"), ev("4e7"))).doubleRange(EV));
    }

    @Test
    public void builderSkipsEmptyAndNonPositiveValues() {
        // With true, the empty value and 0 are skipped and the range -1 to 5 adds only 5, so the
        // result runs from 2 to 5.
        ValueRange.Builder b = new ValueRange.Builder(true);
        b.addInRange(EmptyValue.INSTANCE);
        b.addInRange(ev("0"));
        b.addInRange(new ValueMinMax(ev("-1"), ev("5")));
        b.addInRange(ev("2"));
        ValueRange r = b.getResult();
        assertEquals(0, r.getMin().bigDecimalValue(EV).compareTo(new BigDecimal("2")));
        assertEquals(0, r.getMax().bigDecimalValue(EV).compareTo(new BigDecimal("5")));
        assertTrue(new ValueRange.Builder(false).getResult().isEmpty());
    }

    @Test
    public void doubleRangeOperations() {
        DoubleRange a = new DoubleRange(-2, 10);
        assertEquals(new DoubleRange(1, 10), a.intersection(new DoubleRange(1, 20)));
        assertTrue(a.intersection(new DoubleRange(11, 20)).isEmpty());
        assertEquals(new DoubleRange(-2, 20), a.union(new DoubleRange(11, 20)));
        assertEquals(a, a.union(DoubleRange.EMPTY));
        assertTrue(a.positivePart().getMin() > 0);
        // A negative factor swaps the ends: -2 times 10 gives -20, and -2 times -2 gives 4.
        assertEquals(new DoubleRange(-20, 4), a.scalMult(-2));
        // Four log-spaced points from 1 to 1000 are 1, 10, 100 and 1000, and the last one is
        // exact.
        double[] log = new DoubleRange(1, 1000).buildLogSpacedValues(4);
        assertEquals(4, log.length);
        assertEquals(10.0, log[1], 1e-9);
        assertEquals(1000.0, log[3], 0.0);
        double[] lin = new DoubleRange(0, 1).buildLinSpacedValues(5);
        assertEquals(0.25, lin[1], 1e-15);
        // A range with no positive part yields no log points.
        assertEquals(0, new DoubleRange(-5, -1).buildLogSpacedValues(3).length);
        DoubleRange.Builder b = new DoubleRange.Builder();
        // NaN is ignored, so the builder stays empty; later values set min and max whatever their
        // order.
        b.addInRange(Double.NaN);
        assertTrue(b.getResult().isEmpty());
        b.addInRange(3);
        b.addInRange(-1);
        assertEquals(new DoubleRange(-1, 3), b.getResult());
    }
}
