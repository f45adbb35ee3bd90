/*
 * Imports an ENDF resource and a GENDF resource into one H2-backed local base under the same
 * library name, then opens the base and reads the merged tree. The same category and material must
 * list blocks from both formats, return a GENDF group cross section and show the nuclide in the
 * category's material chart. Each import runs single-threaded and must report success before the
 * next one starts.
 */
package org.brametro.janis.database.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.gendf.TemperatureId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.gendf.GENDF_FormatId;
import org.brametro.janis.format.gendf.data.GENDF_DilutionDatanode;
import org.brametro.janis.format.gendf.data.GENDF_Section;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A local base holding an ENDF tape and a GENDF tape imported under the same library: the data
 * set, category and material of that library show the data of both formats.
 */
public class UnionBaseTest
{
    /**
     * This is the material both resources are read for.
     */
    private static final IsotopeMaterialId AL27 = new IsotopeMaterialId(13, 14, 0);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies a classpath resource into the temporary folder, then runs an import of that single
     * file into the base under the library name LIB.
     */
    private void importResource(LocalBaseId baseId, FormatId format, String name) throws Exception
    {
        File file = new File(tmp.getRoot(), name);
        // Try-with-resources closes the resource stream once the copy is made.
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/database/local/" + name))
        {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        parameters.setCommonFormat(format);
        parameters.setCommonEvaluationsName("LIB");
        parameters.setMonoThreaded(true);
        // Each import writes its log to its own XML file beside the copied file.
        parameters.setLogPath(new File(tmp.getRoot(), name + ".xml").getAbsolutePath());
        parameters.addFile(new ImportFileParametersFile(file));
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        assertTrue(engine.wasSuccessfull());
    }

    @Test
    public void libraryOfTwoFormatsShowsTheDataOfBoth() throws Exception
    {
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        // The H2 database file named base sits inside the temporary folder.
        props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(tmp.getRoot(), "base").getAbsolutePath());
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        // The base's root folder is the temporary folder as well.
        LocalBaseId baseId = new LocalBaseId("test", props, tmp.getRoot().getAbsolutePath());
        importResource(baseId, ENDF_FormatId.INSTANCE, "al27.endf");
        // It uses the same LIB name as the ENDF import, so both formats end up in one data set.
        importResource(baseId, GENDF_FormatId.INSTANCE, "al27.gendf");

        Base base = baseId.openBase();
        try
        {
            Category category = base.getDataType(DataTypeId.INTER_NEUTRON).getDataset(new DataSetId("LIB"))
                    .getCategory(CategoryId.CROSS);
            Material material = category.getMaterial(AL27);
            Set<DataBlockId> blocks = material.getDatablocksIds();
            // ReactionId(2) is expected from the ENDF import and TemperatureId(293.6) from the
            // GENDF import. The block set's text serves as the failure message.
            assertTrue(blocks.toString(), blocks.contains(new ReactionId(2)));
            assertTrue(blocks.toString(), blocks.contains(new TemperatureId(293.6)));

            // the group cross section of the GENDF part
            GENDF_Section section = (GENDF_Section) material.getDatablock(new TemperatureId(293.6)).getData(
                    new DataId[] {new GENDF_DilutionDatanode.Id(1.0e10), new GENDF_Section.Id(new ReactionId(102))});
            // The data is reached through the dilution node 1.0e10, then the section of reaction
            // 102. The group value at x = 500 is expected to be 0.25.
            assertEquals(0.25, ((SingleVarFunction) section.getFunction()).getY(500.0), 1e-12);

            // the chart of the category holds the nuclide
            assertNotNull(category.getMiniMaterialMatrix().getMiniMaterialState(AL27));
        }
        finally
        {
            // Shutting down in finally releases the database even when an assertion fails.
            base.shutdown();
        }
    }
}
