package org.brametro.janis.format.endf.data.decay.btspec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The beta line shapes computed by {@link BtSpec}.
 */
public class BtSpecTest {

    @Test
    public void lineOfTransitionType8HasAShape() {
        // a 1 MeV beta- line of Cs137 with transition type 8, which canCompute accepts
        double shape = BtSpec.computeLineSpectrumShape(new BetaLine(1.0e6, 1.0, 0.0, 8), 1, 55, 137, 5.0e5);
        // The shape is put in the message, so a zero or negative result shows its value.
        assertTrue(String.valueOf(shape), shape > 0);
    }
}
