/*
 * Feeds hand-written 80-column ENDF lines to ENDF_InputStream through an in-memory ASCII stream
 * and checks two things: its TAB1 order check, and how it handles a tape without an identification
 * line.
 */
package org.brametro.janis.format.endf.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.junit.Test;

/**
 * The records read by {@link ENDF_InputStream}; reading a tape, its values and a malformed record
 * reported with its line are tested through the filter (ENDF_FilterTest).
 */
public class ENDF_InputStreamTest {

    /**
     * Ends each line with '\n'; the Position is given the same InputStream the reader reads from.
     */
    private static ENDF_InputStream stream(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        InputStream is = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.US_ASCII));
        return new ENDF_InputStream(is, new Position(is));
    }

    @Test
    public void tab1WithDecreasingEnergiesIsRefused() throws Exception {
        // A CONT with NR 1 and NP 2, one lin-lin region ending at point 2, then the points (2, 1)
        // and (1, 2), whose x falls from 2 to 1.
        ENDF_InputStream in = stream(
            " 0.000000+0 0.000000+0          0          0          1          2 125 3  1    1",
            "          2          2                                             125 3  1    2",
            " 2.000000+0 1.000000+0 1.000000+0 2.000000+0                       125 3  1    3");
        try {
            in.parseTAB1();
            fail("X values must not decrease");
        } catch (ENDF_Exception e) {
            // Compares only the message type, not the full message.
            assertEquals("TAB1 : X values not in ascending order", e.getMessageType());
        }
    }

    @Test
    public void firstRecordIsKeptWithoutIdentificationLine() throws Exception {
        // 75 characters: no tape identification line and no sequence number
        ENDF_InputStream in = stream(" 1.001000+3 9.991673-1          0          0          0          5 125 1451");
        // readTPID must run first: finding no identification line, it reports TPID_MISSING, and
        // parseCONT still reads C1 = 1001 from that same line.
        assertEquals(ENDF_RawInputStream.TPID_MISSING, in.readTPID());
        assertEquals(1001.0, in.parseCONT().getC1().doubleValue(), 0);
    }
}
