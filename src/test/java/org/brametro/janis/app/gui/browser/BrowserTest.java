/*
 * Imports al27.endf into an H2 base in a temporary folder, adds that base to the connection pool
 * and opens the main window on the Swing thread. The test then goes from the databases tree to a
 * category, its chart and a nuclide of the chart, and looks for the Al-27 data in the data window
 * that opens. tearDown disposes every data window and the main frame before it takes the base out
 * of the pool and puts user.home back.
 */
package org.brametro.janis.app.gui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.format.endf.ENDF_FormatId;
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
 * The main window on a connected base: the base in the databases tree, the chart of the category
 * selected, a nuclide of the chart opened in a data window. Needs a display (xvfb-run).
 */
public class BrowserTest {

    /**
     * The import and the DataSetId of the refs both use this name, so the refs point at the
     * evaluations the import stored.
     */
    private static final String LIBRARY = "TEST";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldHome;

    private LocalBaseId baseId;

    private Browser browser;

    @Before
    public void setUp() throws Exception {
        // On a headless machine the test is skipped, not failed. This happens before oldHome is
        // set.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        JanisSettingsInitializer.setupSettings();

        // a base holding the cross sections of al27.endf
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        props.setProperty(JDBCConnectionProperties.KEY_URL,
                "jdbc:h2:" + new File(tmp.getRoot(), "base").getAbsolutePath());
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        // This label is the tree row expected at the first assertion of the test.
        baseId = new LocalBaseId("BrowserTestBase", props, tmp.getRoot().getAbsolutePath());
        File file = tmp.newFile("al27.endf");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/database/local/al27.endf")) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        parameters.setCommonFormat(ENDF_FormatId.INSTANCE);
        parameters.setCommonEvaluationsName(LIBRARY);
        parameters.setMonoThreaded(true);
        parameters.setLogPath(new File(tmp.getRoot(), "import.xml").getAbsolutePath());
        parameters.addFile(new ImportFileParametersFile(file));
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        // The base must hold the imported data before it is connected and shown.
        assertTrue(engine.wasSuccessfull());

        JanisConnectionsPool.add(baseId, true, false);
        // The Browser is built and shown on the Swing thread. invokeAndWait makes setUp return
        // only when the frame is visible.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                browser = new Browser();
                browser.setExitOnClose(false);
                browser.initialSettings();
                browser.getFrame().setVisible(true);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The data windows are separate Renderer frames, so disposing the main frame does
                // not close them.
                for (Frame f : Frame.getFrames()) {
                    if (f instanceof Renderer) {
                        f.dispose();
                    }
                }
                if (browser != null) {
                    browser.getFrame().dispose();
                }
            }
        });
        // The base is removed only if the pool knows it, because setUp may have stopped before the
        // add.
        if (baseId != null && JanisConnectionsPool.getState(baseId) != JanisConnectionsPool.STATE_UNKNOWN) {
            JanisConnectionsPool.remove(baseId);
        }
        // oldHome stays null when the Assume skipped setUp, and then user.home was never changed.
        if (oldHome != null) {
            System.setProperty("user.home", oldHome);
        }
    }

    /**
     * Frame.getFrames also returns disposed frames. The displayable and visible checks keep only a
     * data window that is open now.
     */
    private static Renderer findRenderer() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Renderer && f.isDisplayable() && f.isVisible()) {
                return (Renderer) f;
            }
        }
        return null;
    }

    @Test
    public void baseInTreeCategoryChartNuclideOpensDataWindow() throws Exception {
        // Each level of refs wraps the one above it: the base, the data type (neutron
        // interaction), the library, then the category (cross sections).
        final AbsoluteRefs categoryRefs = new AbsoluteRefs(new AbsoluteRefs(new AbsoluteRefs(new AbsoluteRefs(baseId),
                DataTypeId.INTER_NEUTRON), new DataSetId(LIBRARY)), CategoryId.CROSS);
        // The anonymous Runnables cannot assign local variables, so the results come back through
        // these one-cell arrays and the list.
        final boolean[] selected = new boolean[1];
        final List<String> rows = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JMenuBar menuBar = browser.getFrame().getJMenuBar();
                for (int i = 0; i < menuBar.getMenuCount(); i++) {
                    rows.add("menu " + menuBar.getMenu(i).getText());
                }
                JTree tree = browser.getDatabaseTree();
                for (int i = 0; i < tree.getRowCount(); i++) {
                    rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
                }
                // This returns whether the tree held a node for these refs.
                selected[0] = browser.selectRefs(categoryRefs);
            }
        });
        assertTrue(rows.toString(), rows.contains("BrowserTestBase"));
        assertTrue(rows.toString(), rows.contains("menu File") && rows.contains("menu Bases")
                && rows.contains("menu Tools") && rows.contains("menu Help"));
        assertTrue("category found in the tree", selected[0]);

        // the chart of the category holds Al-27 (Z 13, N 14); the selection is kept for the next start
        assertEquals(categoryRefs, browser.getChartCategoryRefs());
        assertNotNull(browser.getChartView().getEvaRenderer());
        assertNotNull(browser.getChartView().getEvaRenderer().getMatrix().getMiniMaterial(13, 14));
        assertEquals(CategoryId.CROSS.code(), JanisSettings.getInstance().getString("databasetree.last.category"));

        final boolean[] opened = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Here N comes before Z, 14 and then 13, the reverse of the getMiniMaterial call
                // above.
                opened[0] = browser.openChartCell(14, 13);
            }
        });
        assertTrue(opened[0]);
        final Renderer renderer = findRenderer();
        assertNotNull("a data window", renderer);
        // These are the refs of Al-27 under the category. Any refs of the data window below them
        // count as its data.
        final AbsoluteRefs al27 = new AbsoluteRefs(categoryRefs, new IsotopeMaterialId(13, 14, 0));
        final boolean[] found = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The refs of the data window are read on the Swing thread, like every other Swing
                // access in this test.
                for (AbsoluteRefsProducerBits arpb : renderer.getSelectionComponent().getAllRefs()) {
                    if (arpb.getAbsRefs().isDescendantOf(al27)) {
                        found[0] = true;
                    }
                }
            }
        });
        assertTrue("the data of Al-27 in the data window", found[0]);
    }
}
