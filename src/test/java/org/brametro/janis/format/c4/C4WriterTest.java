package org.brametro.janis.format.c4;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * The values of the C4 lines: 9 characters, the mantissa taking what the exponent leaves.
 */
public class C4WriterTest
{
    @Test
    public void valuesFillNineColumns()
    {
        assertEquals(" 1.2346+6", C4Writer.formatValue(new BigDecimal("1234567")));
        // a two-digit exponent leaves one digit less to the mantissa
        assertEquals("-2.530-10", C4Writer.formatValue(new BigDecimal("-2.53E-10")));
        // rounding up to 10 moves to the next power of ten
        assertEquals(" 1.0000+6", C4Writer.formatValue(new BigDecimal("999996")));
        assertEquals(" 0.000000", C4Writer.formatValue(BigDecimal.ZERO));
        assertEquals("         ", C4Writer.formatValue(null));
    }
}
