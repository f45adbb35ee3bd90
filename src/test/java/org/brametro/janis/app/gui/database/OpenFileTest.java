/*
 * Opens a copied ENDF resource through OpenFile on the Swing event thread and then inspects the
 * RendererState of the data window that appears. setUp points user.home at a temporary folder
 * before the settings are set up, and tearDown disposes the window found and restores user.home.
 * The first test shows every plot and table bit and looks for a plotter and a tabler that hold
 * both cross sections. The second counts plotter events fired on the shared settings before and
 * after the window is disposed. The third expects a missing file to be refused without any window.
 */
package org.brametro.janis.app.gui.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.format.auto.AUTO_FormatId;
import org.brametro.janis.ui.renderer.RendererState;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.ProducerBit;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A data file opened through OpenFile (as File > Open and the -f mode do) comes in a new data
 * window, whose plot and table then show its cross sections. Needs a display (xvfb-run).
 */
public class OpenFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldHome;

    private Renderer renderer;

    @Before
    public void setUp() {
        // A failed assumption skips the test rather than failing it, because the data window is a
        // Frame; this runs before oldHome is read, so a skipped test leaves user.home untouched.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        oldHome = System.getProperty("user.home");
        // user.home is changed before setupSettings, so whatever the settings derive from it lands
        // in the temporary folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
        JanisSettingsInitializer.setupSettings();
    }

    @After
    public void tearDown() throws Exception {
        // renderer stays null when the test was skipped or failed before a window was found;
        // dispose runs on the event thread like every other Swing call here.
        if (renderer != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    renderer.dispose();
                }
            });
        }
        // oldHome is null only when setUp stopped at the assumption, and in that case user.home
        // was never changed.
        if (oldHome != null) {
            System.setProperty("user.home", oldHome);
        }
    }

    private File resource(String name) throws Exception {
        // OpenFile needs a real file path, so the classpath resource is copied into the temporary
        // folder under the same name.
        File file = tmp.newFile(name);
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/database/local/" + name)) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The data windows showing, opened by the test. */
    private static Renderer findRenderer() {
        // getFrames also lists frames that were disposed earlier, so only a displayable, visible
        // Renderer counts; the first match is returned.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Renderer && f.isDisplayable() && f.isVisible()) {
                return (Renderer) f;
            }
        }
        return null;
    }

    @Test
    public void dataFileOpensInADataWindowWithPlotAndTable() throws Exception {
        final File file = resource("al27.endf");
        // An exception thrown inside the Runnable would come back from invokeAndWait wrapped; the
        // one-slot array carries it out so it can be rethrown unchanged on the test thread.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    new OpenFile(null, new OpenFile.NewRendererStrategy()).open(Arrays.asList(file),
                            AUTO_FormatId.INSTANCE);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        // invokeAndWait has returned, so the window built during open is already listed by
        // getFrames.
        renderer = findRenderer();
        assertNotNull("a data window", renderer);

        // the two cross sections of the file (MT1, MT2) can be plotted and tabulated
        final Set<AbsoluteRefs> plottable = new HashSet<AbsoluteRefs>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The refs are collected in the same event-thread task that shows them, so both
                // steps see the same selection tree.
                for (AbsoluteRefsProducerBits arpb : renderer.getSelectionComponent().getAllRefs()) {
                    if (arpb.getProducerBits().isProducer(ProducerBit.PLOT_PRODUCER_BIT)
                            && arpb.getProducerBits().isProducer(ProducerBit.TABLE_PRODUCER_BIT)) {
                        plottable.add(arpb.getAbsRefs());
                    }
                }
                renderer.getSelectionComponent().showAll(ProducerBit.PLOT_PRODUCER_BIT);
                renderer.getSelectionComponent().showAll(ProducerBit.TABLE_PRODUCER_BIT);
            }
        });
        // The set's toString is the failure message, so a wrong count prints the refs that were
        // found.
        assertEquals(plottable.toString(), 2, plottable.size());

        RendererState state = renderer.getRendererState();
        boolean plotted = false;
        boolean tabulated = false;
        for (String key : state.getDisplayedTabs()) {
            ViewerState viewerState = state.getViewerState(key);
            // A viewer counts only when it holds every collected ref, so both cross sections must
            // share one plotter, and likewise one tabler.
            if (!viewerState.getDisplayedRefs().containsAll(plottable)) {
                continue;
            }
            if (viewerState.getViewerType() == ViewerType.PLOTTER) {
                plotted = true;
            } else if (viewerState.getViewerType() == ViewerType.TABLER) {
                tabulated = true;
            }
        }
        assertTrue("plot of both cross sections", plotted);
        assertTrue("table of both cross sections", tabulated);
    }

    /** Closing the data window leaves its plot's state out of the plotter settings of all windows. */
    @Test
    public void closedDataWindowNoLongerHearsTheSharedSettings() throws Exception {
        final File file = resource("al27.endf");
        // OpenFileException is checked and Runnable.run cannot throw it, so it is rethrown
        // unchecked, and invokeAndWait reports it to the test thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                new OpenFile(null, new OpenFile.NewRendererStrategy()).open(Arrays.asList(file), AUTO_FormatId.INSTANCE);
            } catch (OpenFileException e) {
                throw new IllegalStateException(e);
            }
            // The window is looked up inside the same task, so showAll runs on it before control
            // returns.
            renderer = findRenderer();
            renderer.getSelectionComponent().showAll(ProducerBit.PLOT_PRODUCER_BIT);
        });
        RendererState state = renderer.getRendererState();
        // The first tab is taken to be the plotter, since only plot bits were shown; any other
        // viewer type would make the cast fail.
        PlotterState plotter = (PlotterState) state.getViewerState(state.getDisplayedTabs().get(0));
        final int[] events = { 0 };
        plotter.addPlotterListener(e -> events[0]++);
        // The first change is fired while the window is still open and must reach the plotter's
        // listener, so the count becomes 1.
        plotter.getSettings().firePropertyChange("name", "Open");
        SwingUtilities.invokeAndWait(() -> renderer.dispose());
        plotter.getSettings().firePropertyChange("name", "Closed");
        // The second change, fired after dispose, must not reach the plotter, so the count stays
        // at 1.
        assertEquals(1, events[0]);
    }

    @Test
    public void unreadableFileIsRefused() throws Exception {
        try {
            // Runs on the test thread: the file is refused before any window is built.
            new OpenFile(null, new OpenFile.NewRendererStrategy()).open(
                    Arrays.asList(new File(tmp.getRoot(), "missing.endf")), AUTO_FormatId.INSTANCE);
            fail("no such file");
        } catch (OpenFileException e) {
            // The message must name the missing file.
            assertTrue(e.getMessage(), e.getMessage().contains("missing.endf"));
        }
        // Refusing the file must leave no data window showing.
        assertEquals(null, findRenderer());
    }
}
