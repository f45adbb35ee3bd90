/*
 * Imports a bundled ENDF tape into a fresh H2 base in a temporary folder, serves it with
 * JanisDataServer started on port 0, and reads it through an HttpConnectionId. One test compares
 * the tree of children seen over http with the local connection. Another runs an MT2 search, and
 * the third follows the refs of the MT2 tree down to the plotted cross-section node and its
 * values. Each test stops the server in a finally block, so it is stopped even when an assertion
 * fails.
 */
package org.brametro.janis.connection.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.endf.ENDFSearchParameters;
import org.brametro.janis.database.endf.ENDFSearchResult;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.janis.view.ProducerBit;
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

    /**
     * Read-write base: the H2 url points at a file under the temporary folder, the user and
     * password are the RW ones, and the root is the folder that also receives the tape. The import
     * runs on one thread and must succeed; its evaluations name TEST is later looked up as the
     * data set id.
     */
    private LocalBaseId createBase() throws Exception {
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(tmp.getRoot(), "base").getAbsolutePath());
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        LocalBaseId baseId = new LocalBaseId("local", props, tmp.getRoot().getAbsolutePath());
        File file = new File(tmp.getRoot(), "al27.endf");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/database/local/al27.endf")) {
            // Without REPLACE_EXISTING this copy would fail on an existing file; each test gets a
            // new folder, so none exists yet.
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

    /**
     * Compares the children down to the data blocks, the refs of each side naming its own
     * connection; returns the number of nodes compared.
     */
    private static int compareChildren(JanisReadConnection expected, AbsoluteRefs expectedRefs,
            JanisReadConnection actual, AbsoluteRefs actualRefs) throws Exception {
        // The two sides must list equal id sets, even though each side's refs start at its own
        // connection id. The walk goes deeper only while no data block id is set, so data blocks
        // are compared but not entered. Each call counts its own node: a root with two data-block
        // children returns 3.
        JanisIdSet children = expected.getChildren(expectedRefs);
        assertEquals(expectedRefs.toString(), children, actual.getChildren(actualRefs));
        int count = 1;
        if (expectedRefs.getDatablockId() == null) {
            for (JanisId child : children) {
                count += compareChildren(expected, new AbsoluteRefs(expectedRefs, child), actual,
                        new AbsoluteRefs(actualRefs, child));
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
            HttpConnectionId httpId = new HttpConnectionId("server", server.getUrl());
            JanisReadConnection http = httpId.openConnection();
            // At the root, the http connection lists only its own id.
            assertEquals(Collections.singleton(httpId), http.getChildren(new AbsoluteRefs()));
            // data type, data set, category, material, then its data blocks (MF1, MT1, MT2)
            assertTrue(compareChildren(local, new AbsoluteRefs(baseId), http, new AbsoluteRefs(httpId)) >= 8);
        } finally {
            // the embedded base is one for both: the server's shutdown closes it
            server.stop();
        }
    }

    /** A search over http gives the rows of the base behind the server (Tools > Search). */
    @Test
    public void searchesTheBaseBehindTheServer() throws Exception {
        JanisDataServer server = JanisDataServer.start(0, createBase());
        try {
            ENDFSearchParameters parameters = new ENDFSearchParameters();
            // The only criterion is MT 2, so exactly one row is expected, and hasNext is checked
            // right after the first one.
            parameters.getMtCriteria().addPoint(2);
            SearchResults results = new HttpConnectionId("server", server.getUrl()).openConnection().search(parameters);
            ENDFSearchResult row = (ENDFSearchResult) results.next();
            assertFalse(results.hasNext());
            results.close();
            assertEquals(new IsotopeMaterialId(13, 14, 0), row.getMaterialId());
            assertEquals(MTCode.get(2), row.getMT());
        } finally {
            server.stop();
        }
    }

    /**
     * A data window reads the cross section of MT2 over http: the refs the tree gives lead to the
     * data node, which carries its values and knows the http connection as its origin.
     */
    @Test
    public void readsTheValuesOfACrossSection() throws Exception {
        LocalBaseId baseId = createBase();
        JanisDataServer server = JanisDataServer.start(0, baseId);
        try {
            HttpConnectionId httpId = new HttpConnectionId("server", server.getUrl());
            JanisReadConnection http = httpId.openConnection();
            AbsoluteRefs mt2 = new AbsoluteRefs(httpId);
            // The refs are built one level at a time, each AbsoluteRefs extending the one before:
            // data type, data set TEST, category, material, then reaction 2.
            for (JanisId id : new JanisId[] { DataTypeId.INTER_NEUTRON, new DataSetId("TEST"), CategoryId.CROSS,
                    new IsotopeMaterialId(13, 14, 0), new ReactionId(2) }) {
                mt2 = new AbsoluteRefs(mt2, id);
            }
            AbsoluteRefs plotted = null;
            // getTree gives refs with their producer bits; the ref carrying the plot bit is kept,
            // and if several carry it the last one wins.
            for (AbsoluteRefsProducerBits arpb : http.getTree(mt2)) {
                if (arpb.getProducerBits().isProducer(ProducerBit.PLOT_PRODUCER_BIT)) {
                    plotted = arpb.getAbsRefs();
                }
            }
            assertEquals(httpId, plotted.getConnectionId());
            DataFunctionStored data = (DataFunctionStored) http.getJanisNode(plotted);
            SingleVarFunction f = (SingleVarFunction) data.getFunction();
            // The values at the two ends of the MT2 curve: 4.0 at 1.0e6 and 1.5 at 2.0e7.
            assertEquals(4.0, f.getY(1.0e6), 1e-9);
            assertEquals(1.5, f.getY(2.0e7), 1e-9);
            assertEquals(plotted, data.getRefs());
            // assertSame: the node's origin maps the http id to this very connection object.
            assertSame(http, data.getOrigin().getConnection(httpId));
        } finally {
            server.stop();
        }
    }
}
