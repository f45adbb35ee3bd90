package org.brametro.janis.connection.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.dataserver.JanisDataServer;

/**
 * An http connection to the data server (stand-in) reads the local base behind it.
 */
public class HttpConnectionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalBaseId createBase() throws Exception {
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(tmp.getRoot(), "base").getAbsolutePath());
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        LocalBaseId baseId = new LocalBaseId("local", props, tmp.getRoot().getAbsolutePath());
        File file = new File(tmp.getRoot(), "al27.endf");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/database/local/al27.endf")) {
            Files.copy(is, file.toPath());
        }
        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        parameters.setCommonFormat(ENDF_FormatId.INSTANCE);
        parameters.setCommonEvaluationsName("TEST");
        parameters.setMonoThreaded(true);
        parameters.setLogPath(new File(tmp.getRoot(), "import.xml").getAbsolutePath());
        parameters.addFile(new ImportFileParametersFile(file));
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        assertTrue(engine.wasSuccessfull());
        return baseId;
    }

    /** Compares the children down to the data blocks; returns the number of nodes compared. */
    private static int compareChildren(JanisReadConnection expected, JanisReadConnection actual, AbsoluteRefs refs)
            throws Exception {
        JanisIdSet children = expected.getChildren(refs);
        assertEquals(refs.toString(), children, actual.getChildren(refs));
        int count = 1;
        if (refs.getDatablockId() == null) {
            for (JanisId child : children) {
                count += compareChildren(expected, actual, new AbsoluteRefs(refs, child));
            }
        }
        return count;
    }

    @Test
    public void listsTheChildrenOfTheBaseBehindTheServer() throws Exception {
        LocalBaseId baseId = createBase();
        JanisDataServer server = JanisDataServer.start(0, baseId);
        JanisReadConnection local = baseId.openConnection(false);
        try {
            JanisReadConnection http = new HttpConnectionId("server", server.getUrl()).openConnection();
            // base, data type, data set, category, material, then its data blocks (MF1, MT1, MT2)
            assertTrue(compareChildren(local, http, new AbsoluteRefs()) >= 9);
        } finally {
            // the embedded base is one for both: the server's shutdown closes it
            server.stop();
        }
    }
}
