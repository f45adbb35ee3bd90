package org.brametro.jdbc.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.brametro.janis.app.Janis;
import org.brametro.janis.app.commandline.LaunchStatus;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.exfor.EXFOR_FormatId;
import org.brametro.janis.format.nubase.NUBASE_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A local base on the embedded Mckoi, Derby and HSQLDB databases and on the PostgreSQL server of
 * this machine: files are imported as the program does, read back, and listed by the list mode.
 * (H2 is covered by LocalBaseImportTest.)
 */
public class LocalBaseHostsTest {

    /** The PostgreSQL database of the tests (see .ci/run); another one can be given */
    private static final String POSTGRESQL_URL = System.getProperty("janis.test.postgresql.url",
            "jdbc:postgresql://localhost:5432/janis");

    /**
     * This folder holds the databases, the copied files and the logs, and stands in for user.home.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String EXFOR = "/org/brametro/janis/format/exfor/12345.x4";

    private String oldHome;

    @Before
    public void setUp() {
        // the list mode keeps the connections it opens in the settings of the user's home
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // Restores user.home so later tests keep their settings out of this folder.
        System.setProperty("user.home", oldHome);
    }

    private LocalBaseId importAl27(String url) throws Exception {
        return importFile(url, ENDF_FormatId.INSTANCE, "/org/brametro/janis/database/local/al27.endf");
    }

    private LocalBaseId importFile(String url, FormatId format, String resource) throws Exception {
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        props.setProperty(JDBCConnectionProperties.KEY_URL, url);
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        LocalBaseId baseId = new LocalBaseId("hosts", props, tmp.getRoot().getAbsolutePath());
        // The import reads a File, so the resource is copied out first. REPLACE_EXISTING matters
        // when one test imports the same resource into two bases, as the Derby and HSQLDB test
        // does.
        File file = new File(tmp.getRoot(), new File(resource).getName());
        // A missing resource gives a null stream, and Files.copy fails on it.
        try (InputStream is = getClass().getResourceAsStream(resource)) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        parameters.setCommonFormat(format);
        // This name becomes the data set "TEST" in the refs and list arguments below.
        parameters.setCommonEvaluationsName("TEST");
        parameters.setMonoThreaded(true);
        parameters.setLogPath(new File(tmp.getRoot(), "import.xml").getAbsolutePath());
        parameters.addFile(new ImportFileParametersFile(file));
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        assertTrue(engine.wasSuccessfull());
        // a format or database error is written to the import log, the import itself goes on
        for (File log : tmp.getRoot().listFiles()) {
            // startsWith also catches log files whose names extend import.xml.
            if (log.getName().startsWith("import.xml")) {
                // ISO-8859-1 maps every byte to a char, so reading a log never fails on its
                // encoding.
                String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
                // The whole log is the failure message.
                assertFalse(text, text.contains("<exception"));
            }
        }
        return baseId;
    }

    /**
     * Reads the cross section of MT2 back, then lists the blocks of Al-27 with the list mode.
     */
    private void readBack(LocalBaseId baseId) throws Exception {
        AbsoluteRefs al27 = new AbsoluteRefs(baseId);
        for (JanisId id : new JanisId[] { DataTypeId.INTER_NEUTRON, new DataSetId("TEST"), CategoryId.CROSS,
                new IsotopeMaterialId(13, 14, 0) }) {
            al27 = new AbsoluteRefs(al27, id);
        }
        JanisReadConnection connection = baseId.openConnection(false);
        try {
            AbsoluteRefs mt2 = new AbsoluteRefs(al27, new ReactionId(2));
            // This takes the first child of MT2 and throws NoSuchElementException when there is
            // none.
            JanisId crossSection = connection.getChildren(mt2).iterator().next();
            DataFunctionStored data = (DataFunctionStored) connection.getJanisNode(new AbsoluteRefs(mt2, crossSection));
            SingleVarFunction f = (SingleVarFunction) data.getFunction();
            assertEquals(4.0, f.getY(1.0e6), 1e-9);
            assertEquals(1.5, f.getY(2.0e7), 1e-9);
        } finally {
            // In finally, so the connection is shut down even when an assertion fails.
            connection.shutdown();
        }

        assertEquals(Arrays.asList("GENERAL_INFORMATION", "MT1", "MT2"), list(baseId, "N", "TEST", "CS", "AL27"));
    }

    /** @return the lines the list mode writes for the refs in the base */
    private List<String> list(LocalBaseId baseId, String... refs) throws Exception {
        File out = new File(tmp.getRoot(), "list.txt");
        // -l selects the list mode and -o the output file. The base's external form comes next,
        // then the refs to list.
        String[] args = Stream.concat(Stream.of("-l", "-o", out.getPath(), baseId.toExternalForm()), Stream.of(refs))
                .toArray(String[]::new);
        assertEquals(LaunchStatus.EXIT_STATUS_OK, Janis.start(args));
        // the list mode shuts its connections down (Derby: the whole engine) but leaves them in the
        // pool as connected; the next run connects again
        JanisConnectionsPool.disconnect(baseId);
        return Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    }

    /** Lists the reactions on U-235 of the EXFOR entry 12345 (imported with its dictionaries) */
    private void assertExfor(LocalBaseId baseId) throws Exception {
        assertEquals(Arrays.asList("X4[F,]"), list(baseId, "N", "EXFOR", "CS", "U235"));
    }

    /**
     * The database is created by the policy, as a new embedded base is.
     */
    @Test
    public void mckoiEmbedded() throws Exception {
        // The Mckoi URL names the db.conf file inside a fresh folder.
        String url = "jdbc:mckoi:local://" + new File(tmp.newFolder("mckoi"), "db.conf").getAbsolutePath();
        MckoiPolicy.instance.createDatabase(url, AbstractLocalBaseId.RW_USER, AbstractLocalBaseId.RW_PASSWORD);
        LocalBaseId baseId = importAl27(url);
        importFile(url, EXFOR_FormatId.INSTANCE, EXFOR);
        importFile(url, NUBASE_FormatId.INSTANCE, "/org/brametro/janis/format/nubase/nubase_test.txt");
        readBack(baseId);
        assertExfor(baseId);
        assertEquals(Arrays.asList("TEST"), list(baseId, "PROPERTIES"));
    }

    /**
     * Derby and HSQLDB quote the column names of the tables they create. The Derby base is listed
     * twice: the second run connects after the first one shut the Derby engine down.
     */
    @Test
    public void derbyAndHSQLDBEmbedded() throws Exception {
        // Derby reads this property when its engine boots, so it must be set before the first
        // Derby URL is opened.
        System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
        // create=true makes Derby create the database on the first connection.
        LocalBaseId derby = importFile("jdbc:derby:" + new File(tmp.getRoot(), "derby").getAbsolutePath() + ";create=true",
                EXFOR_FormatId.INSTANCE, EXFOR);
        assertExfor(derby);
        assertExfor(derby);
        assertExfor(importFile("jdbc:hsqldb:file:" + new File(tmp.newFolder("hsqldb"), "db").getAbsolutePath(),
                EXFOR_FormatId.INSTANCE, EXFOR));
    }

    /**
     * In a schema of its own, dropped at the end; skipped when no server answers.
     */
    @Test
    public void postgreSQLServer() throws Exception {
        // The hex of nanoTime keeps schema names apart between runs. It holds only letters, digits
        // and underscores, so the name needs no quoting.
        String schema = "janis_test_" + Long.toHexString(System.nanoTime());
        Connection admin;
        try {
            admin = DriverManager.getConnection(POSTGRESQL_URL, AbstractLocalBaseId.RW_USER,
                    AbstractLocalBaseId.RW_PASSWORD);
        } catch (SQLException e) {
            // assumeNoException marks the test as skipped by throwing. The return is there only so
            // the compiler sees admin as assigned.
            Assume.assumeNoException("no PostgreSQL server at " + POSTGRESQL_URL, e);
            return;
        }
        try (Statement st = admin.createStatement()) {
            st.executeUpdate("CREATE SCHEMA " + schema);
            try {
                // currentSchema is appended with & or ?, depending on whether the URL already has
                // a query.
                String url = POSTGRESQL_URL + (POSTGRESQL_URL.contains("?") ? "&" : "?") + "currentSchema=" + schema;
                LocalBaseId baseId = importAl27(url);
                importFile(url, EXFOR_FormatId.INSTANCE, EXFOR);
                readBack(baseId);
                assertExfor(baseId);
            } finally {
                // CASCADE drops every table the imports created, even after a failure.
                st.executeUpdate("DROP SCHEMA " + schema + " CASCADE");
            }
        } finally {
            admin.close();
        }
    }
}
