/*
 * Writes a serialized base in a temporary folder and reopens it through a new SerializedBase each
 * time. The checks therefore read what an earlier instance stored rather than in-memory state.
 */
package org.brametro.janis.database.serialized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MATMaterialId;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A serialized base written, then opened again as a later run does.
 */
public class SerializedBaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SerializedBaseId baseId() {
        // Every call gives the same name and folder, so each new SerializedBase opens the same
        // stored base.
        return new SerializedBaseId("b", new File(tmp.getRoot(), "base"), false);
    }

    @Test
    public void aDatatypeOf130LibrariesReadsBackWhole() throws Exception {
        SerializedDatatype datatype = new SerializedBase(baseId()).getOrCreateDataType(DataTypeId.INTER_NEUTRON);
        for (int i = 0; i < 130; i++) {
            datatype.getOrCreateDataset(new DataSetId("LIB" + i));
        }
        // All 130 data sets created one by one must be listed again by a fresh instance.
        assertEquals(130, new SerializedBase(baseId()).getOrCreateDataType(DataTypeId.INTER_NEUTRON).getDatasetsIds().size());
    }

    /** The cross sections of one library, as a new run opens them */
    private SerializedCategory crossSections() throws Exception {
        return new SerializedBase(baseId()).getOrCreateDataType(DataTypeId.INTER_NEUTRON)
            .getOrCreateDataset(new DataSetId("LIB")).getOrCreateCategory(CategoryId.CROSS);
    }

    @Test
    public void aMatNumberGivenOnALaterImportIsKept() throws Exception {
        IsotopeMaterialId fe56 = new IsotopeMaterialId(26, 30, 0);
        // The first import saves the material without a MAT number.
        crossSections().getOrCreateMaterial(fe56, null).save();
        // The second import supplies MAT 2631 for the same material. The fresh instance below must
        // find it by that number, although this call is not followed by save().
        crossSections().getOrCreateMaterial(fe56, new MATMaterialId(2631));
        assertTrue(crossSections().isMaterialPresent(new MATMaterialId(2631)));
    }
}
