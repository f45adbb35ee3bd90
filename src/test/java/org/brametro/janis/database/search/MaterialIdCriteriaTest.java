/*
 * Feeds material criteria through command-line arguments and setters, and checks decoding,
 * printing, matching against material ids and rejection of bad text.
 */
package org.brametro.janis.database.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.junit.Test;

public class MaterialIdCriteriaTest {

    @Test
    public void commandLineTextIsDecodedAndMatched() {
        MaterialIdCriteria crit = new MaterialIdCriteria();
        List<String> args = new ArrayList<String>(Arrays.asList("Z=fe;3-7", "lib=JEFF", "A=nat,56"));
        // fromCommandLine removes the arguments it decodes from the list and leaves lib=JEFF in
        // place.
        crit.fromCommandLine(null, args);

        assertEquals(Arrays.asList("lib=JEFF"), args);
        // The element name fe becomes 26, and the values print sorted, so "fe;3-7" gives "3-7,26".
        // Likewise, nat becomes 0.
        assertEquals("3-7,26", crit.getZString());
        assertEquals("0,56", crit.getAString());
        assertTrue(crit.materialIdMatch(new NaturalMaterialId(26)));
        // Z 26 with 30 neutrons gives A=56, which A=nat,56 accepts, while 31 neutrons gives 57,
        // which it rejects.
        assertTrue(crit.materialIdMatch(new IsotopeMaterialId(26, 30, 0)));
        assertFalse(crit.materialIdMatch(new IsotopeMaterialId(26, 31, 0)));
        assertFalse(crit.materialIdMatch(new NaturalMaterialId(8)));
    }

    @Test
    public void badOrOutOfBoundsTextIsRejected() {
        MaterialIdCriteria crit = new MaterialIdCriteria();
        // The cases are non-numeric text, a value past the upper bound and a reversed range.
        for (String bad : new String[] { "12x", "1000", "7-3" }) {
            try {
                crit.setZString(bad);
                fail("accepted Z [" + bad + "]");
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot decode Z"));
            }
        }
        try {
            crit.setStateString("100");
            fail("accepted state 100");
        } catch (IllegalArgumentException e) {
            // states stop at 99
        }
    }

}
