/*
 * Round-trips each kind of data block code through DataBlockId.decode and code(), checks which
 * class each form decodes to, and pins the sort order of mixed kinds. Bad codes must throw
 * UnknownJanisIdException.
 */
package org.brametro.janis.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.brametro.janis.database.coverx.ScaleReactionId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.exfor.EXFORDatablockId;
import org.brametro.janis.database.gendf.TemperatureId;
import org.junit.Test;

public class DataBlockIdTest {

    @Test
    public void eachKindOfCodeIsReadBackAndSorted() throws Exception {
        String[] codes = { "MT102", "X4[N,G,]", "T=293.6", "SMT1", "GENERAL_INFORMATION", "MT2" };
        TreeSet<DataBlockId> sorted = new TreeSet<DataBlockId>();
        for (String code : codes) {
            DataBlockId id = DataBlockId.decode(code);
            assertEquals(code, id.code());
            sorted.add(id);
        }
        // GENERAL_INFORMATION decodes to the shared constant, not a new instance.
        assertSame(MaterialDatablockId.GENERAL_INFORMATION, DataBlockId.decode("GENERAL_INFORMATION"));
        assertEquals(ReactionId.class, DataBlockId.decode("MT2").getClass());
        assertEquals(ScaleReactionId.class, DataBlockId.decode("SMT1").getClass());
        assertEquals(TemperatureId.class, DataBlockId.decode("T=293.6").getClass());
        assertEquals(EXFORDatablockId.class, DataBlockId.decode("X4[N,G,]").getClass());

        // material blocks first, then ENDF reactions by MT number, then the other kinds
        List<String> order = new ArrayList<String>();
        for (DataBlockId id : sorted) {
            order.add(id.code());
        }
        // MT2 sorts before MT102, so ENDF reactions compare by number rather than as text. In this
        // set, the temperature block comes last, after the EXFOR block.
        assertEquals("[GENERAL_INFORMATION, MT2, MT102, SMT1, X4[N,G,], T=293.6]", order.toString());
    }

    @Test
    public void badCodesAreRejected() {
        // The bad codes cover a non-numeric MT, a non-numeric temperature, an unknown name and the
        // empty string.
        for (String bad : new String[] { "MTx", "T=warm", "NOT_A_BLOCK", "" }) {
            try {
                DataBlockId.decode(bad);
                fail("decoded [" + bad + "]");
            } catch (UnknownJanisIdException e) {
                // expected
            }
        }
    }

}
