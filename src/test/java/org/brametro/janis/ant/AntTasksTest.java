/*
 * Tests the Ant tasks through a real Ant Project. Before each test, tasks.xml is copied as
 * build.xml, along with the small ENDF, EXFOR, GENDF and PENDF files, into a new temporary folder.
 * The project is then configured on it with a listener that records every logged message, keeping
 * the error-level ones in a second list. Each test runs one or two targets and checks the files
 * written, the logged messages or the BuildException thrown. The paths checked (log, sync, hendf,
 * tape.endf, jpk) and the "base" property come from that build file.
 */
package org.brametro.janis.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdFactory;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JANIS Ant tasks but NJOY and PREPRO (see ExampleBuildFileTest), as a build file names them
 * through the antlib, run by Ant's own Project on the tiny test files: data/endf (Al-27, Fe-56),
 * data/exfor (entry 12345), data/gendf (Al-27) and pendf (a PENDF of Al-27).
 */
public class AntTasksTest {

    private static final String RESOURCES = "/org/brametro/janis/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    private Project project;

    /** messages logged at error level */
    private final List<String> errors = new ArrayList<String>();

    /** every message logged */
    private final List<String> messages = new ArrayList<String>();

    /**
     * Creates the parent folders and overwrites any existing file. A resource missing from the
     * classpath fails the test with its name.
     */
    private File copy(String resource, String path) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (InputStream is = getClass().getResourceAsStream(RESOURCES + resource)) {
            assertNotNull(resource, is);
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("build");
        copy("ant/tasks.xml", "build.xml");
        copy("database/local/al27.endf", "data/endf/al27.endf");
        copy("format/tools/fe56.endf", "data/endf/fe56.endf");
        copy("format/exfor/12345.x4", "data/exfor/12345.x4");
        copy("database/local/al27.gendf", "data/gendf/al27.gendf");
        copy("ant/al27.pendf", "pendf/al27.pendf");
        // Added before init and configureProject, so messages logged while the build file is
        // parsed are recorded too.
        project = new Project();
        project.addBuildListener(new BuildListener() {
            public void messageLogged(BuildEvent event) {
                messages.add(event.getMessage());
                if (event.getPriority() == Project.MSG_ERR) {
                    errors.add(event.getMessage());
                }
            }

            public void buildStarted(BuildEvent event) {
            }

            public void buildFinished(BuildEvent event) {
            }

            public void targetStarted(BuildEvent event) {
            }

            public void targetFinished(BuildEvent event) {
            }

            public void taskStarted(BuildEvent event) {
            }

            public void taskFinished(BuildEvent event) {
            }
        });
        project.init();
        // not the "basedir" system property Maven gives the test JVM
        project.setBasedir(dir.getAbsolutePath());
        ProjectHelper.configureProject(project, new File(dir, "build.xml"));
    }

    private List<String> lines(String path) throws Exception {
        return Files.readAllLines(new File(dir, path).toPath(), StandardCharsets.US_ASCII);
    }

    /**
     * Each id wraps the refs built so far, so the order given is the path from the base down: data
     * type, data set, category, material.
     */
    private static AbsoluteRefs refs(BaseId baseId, JanisId... ids) {
        AbsoluteRefs refs = new AbsoluteRefs(baseId);
        for (JanisId id : ids) {
            refs = new AbsoluteRefs(refs, id);
        }
        return refs;
    }

    @Test
    public void importPutsEachFilesetWithItsFormatAndLibraryInTheBase() throws Exception {
        project.executeTarget("import");

        // An exact match on the import summary line, so any warning or error fails the test.
        assertTrue(messages.toString(), messages.contains("0 warning(s), 0 error(s)"));
        // the import log goes to logpath, relative to the build file's folder
        boolean logWritten = false;
        // File.list returns null when the log folder is missing, so the loop then fails with a
        // NullPointerException.
        for (String name : new File(dir, "log").list()) {
            logWritten |= name.endsWith(".xml");
        }
        assertTrue(logWritten);
        // The build file's "base" property names the base that the import wrote to, and that base
        // is reopened here.
        BaseId baseId = BaseIdFactory.buildFromString(project.getProperty("base"));
        JanisReadConnection connection = baseId.openConnection();
        try {
            DataSetId library = new DataSetId("TEST-1");
            assertTrue(connection.isJanisNodePresent(refs(baseId, DataTypeId.INTER_NEUTRON, library, CategoryId.CROSS,
                    new IsotopeMaterialId(13, 14, 0))));
            assertTrue(connection.isJanisNodePresent(refs(baseId, DataTypeId.INTER_NEUTRON, library, CategoryId.CROSS,
                    new IsotopeMaterialId(26, 30, 0))));
            assertTrue(connection.isJanisNodePresent(refs(baseId, DataTypeId.INTER_NEUTRON, DataSetId.EXFOR,
                    CategoryId.CROSS, new IsotopeMaterialId(92, 143, 0))));
        } finally {
            // Closed in finally so the base is released even when an assertion fails.
            connection.shutdown();
        }
    }

    @Test
    public void importStatsPrintsFilesAndBytesOfEachFileset() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The stats go to System.out rather than through Ant's log, so the stream is swapped and
        // always put back. Autoflush makes sure all output is captured before reading.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            project.executeTarget("importstats");
        } finally {
            System.setOut(stdout);
        }
        // The expected size is the sum of the two ENDF file lengths. The line is tab-separated and
        // ends with the file count 2 and that byte total.
        long bytes = new File(dir, "data/endf/al27.endf").length() + new File(dir, "data/endf/fe56.endf").length();
        assertEquals("same\tendfs\tTEST-1\tENDF\t2\t" + bytes, captured.toString("UTF-8").trim());
    }

    @Test
    public void dataSyncCopiesTheFilesetsWithoutTheirFirstFolder() throws Exception {
        project.executeTarget("datasync");

        assertEquals(lines("data/endf/al27.endf"), lines("sync/al27.endf"));
        assertEquals(lines("data/exfor/12345.x4"), lines("sync/12345.x4"));
        // The copy keeps the source's modification time, not the time of copying.
        assertEquals(new File(dir, "data/endf/al27.endf").lastModified(), new File(dir, "sync/al27.endf").lastModified());
        // The first folder of each fileset is dropped, so the files land directly under sync.
        assertFalse(new File(dir, "sync/endf").exists());
    }

    @Test(expected = BuildException.class)
    public void dataSyncFailsWhenAFileCannotBeCopied() throws Exception {
        // a file where the destination folder should be
        Files.write(new File(dir, "sync").toPath(), new byte[0]);
        // Expected to throw because a plain file named "sync" blocks the destination folder.
        project.executeTarget("datasync");
    }

    @Test
    public void hendfTaskFindsThePendfAndTheOutputByTheEndfName() throws Exception {
        project.executeTarget("hendf");

        List<String> hendf = lines("hendf/al27.hendf");
        assertEquals("HENDF of al27", hendf.get(0));
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void makeTapeWritesTheMaterialsInMatOrder() throws Exception {
        project.executeTarget("maketape");

        List<String> tape = lines("tape.endf");
        assertEquals("Fe-56 and Al-27", tape.get(0));
        // Offset 66 is the 67th column, where ENDF records hold MAT, MF and MT. The line after the
        // tape label must therefore start MAT 1325's MF1/MT451 section, placing it before MAT
        // 2631.
        assertTrue(tape.get(1).startsWith("1325 1451", 66));
        // Keeps the index of the last line that starts MAT 2631's MF1/MT451 section. It must come
        // after the first two lines.
        int iFe = -1;
        for (int i = 0; i < tape.size(); i++) {
            if (tape.get(i).startsWith("2631 1451    1", 66)) {
                iFe = i;
            }
        }
        assertTrue(iFe > 1);
        // one TPID and one TEND: those of the source tapes are not copied
        assertEquals("                                                                    -1 0  0    0", tape.get(tape.size() - 1));
        // The first line (the label) and the last line are excluded, so only the copied material
        // records are searched.
        assertFalse(tape.subList(1, tape.size() - 1).toString().contains(" -1 0  0    0"));
    }

    @Test
    public void makeTapeRefusesTwoFilesOfOneMat() throws Exception {
        try {
            project.executeTarget("maketape-same-mat");
            // Reached only when the target does not throw, which fails the test.
            fail("two files of MAT 1325 were put on one tape");
        } catch (BuildException e) {
            assertEquals("1 duplicate MAT", e.getMessage());
        }
        assertTrue(errors.toString(), errors.contains("MAT 1325 appears in 2 files:"));
        // The output tape must not exist after the refusal.
        assertFalse(new File(dir, "twice.endf").exists());
    }

    @Test
    public void packTasksWriteOneJpkPerMappedFile() throws Exception {
        project.executeTarget("pack");

        // Each triple lists the jpk file, its zip comment and one entry it must hold. A null entry
        // means only a non-empty archive is checked.
        String[][] expected = { { "endf.jpk", "JANIS Packed ENDF", "nsub10/mat2631/mf3/mt1" },
                { "exfor.jpk", "JANIS Packed EXFOR", "123/12345" }, { "gendf.jpk", "JANIS Packed GENDF", null } };
        for (String[] e : expected) {
            try (ZipFile zip = new ZipFile(new File(dir, "jpk/" + e[0]))) {
                assertEquals(e[1], zip.getComment());
                assertTrue(e[0], zip.size() > 0);
                if (e[2] != null) {
                    assertNotNull(e[2], zip.getEntry(e[2]));
                }
            }
        }
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void checkMatrixFindsTheMatricesOfTheImportedCategoriesRight() throws Exception {
        project.executeTarget("import");
        // Errors logged by the import are dropped, so only those from checkmatrix are counted.
        errors.clear();
        project.executeTarget("checkmatrix");

        // "AntBase" is the base name the import target gives. One line is expected for each
        // imported category.
        assertTrue(messages.toString(), messages.contains("Category : AntBase N TEST-1 CS"));
        assertTrue(messages.toString(), messages.contains("Category : AntBase N EXFOR CS"));
        assertTrue(errors.toString(), errors.isEmpty());
    }
}
