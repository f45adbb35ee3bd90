package org.brametro.janis.format.endf;

import static org.junit.Assert.assertEquals;

import org.brametro.janis.database.DataTypeId;
import org.junit.Test;

/**
 * The residual nucleus of a reaction found by {@link ENDF_DatabaseIdConverter}.
 */
public class ENDF_DatabaseIdConverterTest {

    @Test
    public void elasticScatteringLeavesTheTarget() throws Exception {
        // ZA = 1000*Z + A, so 26056 is Z=26, A=56; MT 2 is elastic scattering, so the product is
        // the target itself.
        assertEquals(26056, ENDF_DatabaseIdConverter.determineZAProduct(26056, DataTypeId.INTER_NEUTRON, 2));
    }
}
