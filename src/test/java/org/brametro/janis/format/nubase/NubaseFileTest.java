/*
 * Two tests use the same hand-made NUBASE resource, each copying it into its own temporary folder.
 * The first parses the file through the fixture's collecting output and checks the half-life
 * values, units and decay modes. The second imports the file into an embedded H2 local base under
 * the dataset NUBASE-TEST. It then walks base, data type, dataset, category, material and
 * datablock to read the isomer back. Materials are named by (Z, N, isomer level) ids, which tie
 * each parsed or stored line to its expected values.
 */
package org.brametro.janis.format.nubase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.local.nubase.NUBASEBaseId;
import org.brametro.janis.format.exfor.ExforFamilyFixture;
import org.brametro.janis.format.nubase.data.NubaseLine;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A NUBASE 2020 file made by hand (two ground states and an isomer) is parsed, then imported in an
 * embedded local base and read back.
 */
public class NubaseFileTest
{
    /**
     * Classpath resource, copied by the fixture into the test's folder before it is parsed or
     * imported.
     */
    private static final String RESOURCE = "/org/brametro/janis/format/nubase/nubase_test.txt";

    /** U-235, N = 143 */
    private static final IsotopeMaterialId U235 = new IsotopeMaterialId(92, 143, 0);

    /**
     * Same Z and N as U235 with level 1: the isomer whose line carries the 26 m half-life and the
     * 1957 discovery year.
     */
    private static final IsotopeMaterialId U235M = new IsotopeMaterialId(92, 143, 1);

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; the H2 database of the
     * import test is created inside it too.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Scans the parsed datas in order and returns the first line with an equal material id. Every
     * data is cast to NubaseLine, so output of another type fails with ClassCastException. No
     * match throws AssertionError, which fails the test and names the missing id.
     */
    private static NubaseLine find(ExforFamilyFixture.CollectingOutput output, IsotopeMaterialId materialId)
    {
        for (Data data : output.datas)
        {
            NubaseLine line = (NubaseLine) data;
            if (line.getMaterialId().equals(materialId))
            {
                return line;
            }
        }
        throw new AssertionError("no line for " + materialId);
    }

    @Test
    public void halfLifeIsReadWithItsUnit() throws Exception
    {
        File file = ExforFamilyFixture.copyResource(RESOURCE, tmp.getRoot());
        ExforFamilyFixture.CollectingOutput output = ExforFamilyFixture.parse(NUBASE_FormatId.INSTANCE, file);
        // Two ground states and one isomer give three lines; another count means a line was
        // dropped or split.
        assertEquals(3, output.datas.size());

        NubaseLine isomer = find(output, U235M);
        assertEquals("26", isomer.getHalfLife().getNubaseString());
        assertEquals("m", isomer.getHalfLifeUnit().getNubaseString());
        // The value times the unit's seconds factor: 26 minutes gives 26 × 60 = 1560 s.
        assertEquals(26 * 60.0, isomer.getHalfLife().getValue() * isomer.getHalfLifeUnit().getSecondsValue(), 1e-9);
        assertEquals("IT=100", isomer.getDecayModes().getNubaseString());

        // Z 0, N 1: the free neutron, whose half-life is given in seconds, so its unit factor must
        // be exactly 1.
        NubaseLine neutron = find(output, new IsotopeMaterialId(0, 1, 0));
        assertEquals(609.8, neutron.getHalfLife().getValue(), 1e-12);
        assertEquals(1.0, neutron.getHalfLifeUnit().getSecondsValue(), 0);

        NubaseLine ground = find(output, U235);
        assertEquals("My", ground.getHalfLifeUnit().getNubaseString());
        // 704 My with a 365.2422-day year is 704e6 × 365.2422 × 86400 ≈ 2.22e16 s; the 1e3 s
        // tolerance absorbs rounding in the unit factor.
        assertEquals(704 * 1e6 * 365.2422 * 86400, ground.getHalfLife().getValue() * ground.getHalfLifeUnit().getSecondsValue(), 1e3);
        assertEquals(Integer.valueOf(1935), ground.getDiscoveryYear().getYear());
    }

    @Test
    public void importedLineIsReadBackFromTheLocalBase() throws Exception
    {
        File root = tmp.getRoot();
        File file = ExforFamilyFixture.copyResource(RESOURCE, root);
        // The H2 database and the base root both sit in the temporary folder.
        NUBASEBaseId baseId = new NUBASEBaseId("nubase-test", ExforFamilyFixture.h2Properties(root), root.getAbsolutePath());
        // The dataset name given here is the one looked up through DataSetId below.
        ExforFamilyFixture.importFile(baseId, file, NUBASE_FormatId.INSTANCE, "NUBASE-TEST");

        Base base = baseId.openBase();
        try
        {
            DataType datatype = base.getDataType(DataTypeId.NUCLEAR_PROPERTIES);
            DataSet dataset = datatype.getDataset(new DataSetId("NUBASE-TEST"));
            Category category = dataset.getCategory(CategoryId.BASIC);
            assertTrue(category.getMaterialsIds().contains(U235));
            assertTrue(category.getMaterialsIds().contains(U235M));

            Material material = category.getMaterial(U235M);
            DataBlock datablock = material.getDatablock(MaterialDatablockId.NUBASE_INFO);
            // A stored line is fetched by a one-element DataId path built from the material id.
            NubaseLine line = (NubaseLine) datablock.getData(new DataId[] { new NubaseLine.Id(U235M) });
            assertEquals("26", line.getHalfLife().getNubaseString());
            assertEquals("m", line.getHalfLifeUnit().getNubaseString());
            assertEquals("0.076", line.getExcitationEnergy().getNubaseString());
            assertEquals("1/2+", line.getSpinParity().getNubaseString());
            assertEquals(Integer.valueOf(1957), line.getDiscoveryYear().getYear());

            // The import must also fill the mini material matrix, not just the category's material
            // list.
            assertTrue(category.getMiniMaterialMatrix().getMiniMaterialState(U235M) != null);
        }
        finally
        {
            // Shut down in finally, so the H2 database is released even when an assertion fails.
            base.shutdown();
        }
    }
}
