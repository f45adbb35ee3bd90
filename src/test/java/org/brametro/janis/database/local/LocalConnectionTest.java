package org.brametro.janis.database.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A tape imported from outside the root folder of the base (the usual command line) is read
 * again from where it was.
 */
public class LocalConnectionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tapeOutsideTheRootIsReadBack() throws Exception
    {
        File root = tmp.newFolder("base", "files");
        File tape = new File(tmp.newFolder("data"), "al27.endf");
        try (InputStream is = getClass().getResourceAsStream("al27.endf"))
        {
            Files.copy(is, tape.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(tmp.getRoot(), "base/db").getAbsolutePath());
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        LocalBaseId baseId = new LocalBaseId("test", props, root.getAbsolutePath());

        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        parameters.setCommonFormat(ENDF_FormatId.INSTANCE);
        parameters.setCommonEvaluationsName("TEST");
        parameters.setMonoThreaded(true);
        parameters.setLogPath(new File(tmp.getRoot(), "import.xml").getAbsolutePath());
        parameters.addFile(new ImportFileParametersFile(tape));
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        assertTrue(engine.wasSuccessfull());

        Base base = baseId.openBase();
        try
        {
            DataBlock db = base.getDataType(DataTypeId.INTER_NEUTRON).getDataset(new DataSetId("TEST"))
                    .getCategory(CategoryId.CROSS).getMaterial(new IsotopeMaterialId(13, 14, 0))
                    .getDatablock(new ReactionId(2));
            SingleVarFunction f = null;
            for (Object id : db.getDatasIds())
            {
                Object data = db.getData(new DataId[] {(DataId) id});
                if (data instanceof DataFunctionStored)
                {
                    f = (SingleVarFunction) ((DataFunctionStored) data).getFunction();
                }
            }
            assertEquals(4.0, f.getY(1.0e6), 1e-9);
        }
        finally
        {
            base.shutdown();
        }
    }
}
