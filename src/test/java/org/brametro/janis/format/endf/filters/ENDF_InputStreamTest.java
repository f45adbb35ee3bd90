package org.brametro.janis.format.endf.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.junit.Test;

public class ENDF_InputStreamTest {

    private static ENDF_InputStream stream(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        InputStream is = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.US_ASCII));
        return new ENDF_InputStream(is, new Position(is));
    }

    @Test
    public void tab1IsReadWithItsInterpolationRanges() throws Exception {
        ENDF_InputStream in = stream(
            " 0.000000+0 2.224648+6          0          0          1          3 125 3102    2",
            "          3          5                                             125 3102    3",
            " 1.000000-5 1.000000+1 1.000000+0 1.000000-1 2.000000+7 1.000000-5 125 3102    4");
        ENDF_TAB1 tab1 = in.parseTAB1();
        assertEquals(2224648.0, tab1.getC2().doubleValue(), 0);
        assertArrayEquals(new int[] { 3 }, tab1.getNBT());
        assertArrayEquals(new int[] { 5 }, tab1.getINT());
        assertArrayEquals(new double[] { 1e-5, 1, 2e7 }, tab1.getX(), 0);
        assertArrayEquals(new double[] { 10, 0.1, 1e-5 }, tab1.getY(), 0);
        assertEquals(102, in.getLastMT());
    }

    @Test
    public void malformedRecordIsReportedWithItsLine() throws Exception {
        ENDF_InputStream in = stream(
            " 1.001000+3 9.991673-1          0          0          0          0 125 3  1    1",
            " 0.000000+0 0.000000+0          0         x2          0          0 125 3  1    2");
        ENDF_CONT cont = in.parseCONT();
        assertEquals(1001, cont.getC1().intValue());
        try {
            in.parseCONT();
            fail("a letter in an integer field must be refused");
        } catch (ENDF_Exception e) {
            assertEquals("Error while trying to read a CONT record", e.getMessageType());
            assertTrue(e.getMessageDetail(), e.getMessageDetail().contains("At line 2"));
        }
    }

    @Test
    public void tab1WithDecreasingEnergiesIsRefused() throws Exception {
        ENDF_InputStream in = stream(
            " 0.000000+0 0.000000+0          0          0          1          2 125 3  1    1",
            "          2          2                                             125 3  1    2",
            " 2.000000+0 1.000000+0 1.000000+0 2.000000+0                       125 3  1    3");
        try {
            in.parseTAB1();
            fail("X values must not decrease");
        } catch (ENDF_Exception e) {
            assertEquals("TAB1 : X values not in ascending order", e.getMessageType());
        }
    }
}
