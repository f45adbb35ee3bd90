/*
 * Imports two ENDF example files into a fresh H2 database inside a temporary folder. It then
 * searches that database with one grouped phrase of two parsed materials. The test checks that the
 * evaluator's result views, taken together, name exactly those two isotopes. The import must
 * finish before the read connections open. The connections are shut down in a finally block, so
 * the database is released even when the assertion fails.
 */
package org.brametro.janis.search;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.connection.pool.JanisReadConnectionsAdapter;
import org.brametro.janis.database.BaseReadConnection;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSEvaluatorBasicTest {

    /**
     * The rule creates a fresh folder before each test and deletes it afterwards, so the database
     * and imported files never carry over between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A phrase naming two materials side by side finds the sections of both. */
    @Test
    public void aPhraseOfTwoMaterialsFindsBoth() throws Exception {
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        // The H2 database lives in the temporary folder, so each run starts from an empty base.
        props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(tmp.getRoot(), "base").getAbsolutePath());
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        LocalBaseId baseId = new LocalBaseId("test", props, new File(tmp.getRoot(), "files").getAbsolutePath());
        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        parameters.setCommonFormat(ENDF_FormatId.INSTANCE);
        parameters.setCommonEvaluationsName("TEST");
        parameters.setMonoThreaded(true);
        parameters.setLogPath(new File(tmp.getRoot(), "import.xml").getAbsolutePath());
        // The paths are relative to the working directory, so the test must run from the folder
        // that holds examples/data.
        parameters.addFile(new ImportFileParametersFile(new File("examples/data/al27.endf")));
        parameters.addFile(new ImportFileParametersFile(new File("examples/data/h1.endf")));
        Import engine = new Import();
        engine.setParameters(parameters);
        // The import runs to the end before any read connection opens, so the search below sees
        // both imported materials.
        engine.run();

        JanisReadConnections connections = new JanisReadConnectionsAdapter(new BaseReadConnection(baseId));
        try {
            JSParserMaterial parser = new JSParserMaterial(connections);
            // The outer list holds a single group, and its inner list places both materials side
            // by side in that group.
            JSPhraseGrouped phrase = new JSPhraseGrouped(Arrays.asList(Arrays.asList(parser.parse("Al-27"), parser.parse("H-1"))));
            Set<MaterialId> found = new HashSet<>();
            // Views from every chapter are merged into one set, so a material found in several
            // views counts once and the order of results does not matter.
            for (JSResultChapter chapter : new JSEvaluatorBasic(connections).evaluate(phrase).getChapters()) {
                for (JSResultView view : chapter.getViews()) {
                    found.addAll(view.getAbsRefsSet().getPresentMaterialId());
                }
            }
            // Set equality, not containment, so the test also fails if the search returns a third
            // material or misses either of these.
            assertEquals(new HashSet<>(Arrays.asList(new IsotopeMaterialId(13, 14, 0), new IsotopeMaterialId(1, 0, 0))), found);
        } finally {
            connections.shutdown();
        }
    }
}
