/*
 * Opens a bundled ENDF tape in a new data window and runs a WeightingThread over the weightable
 * curves of that window, then checks both the numbers it stores and what the window lists. Set-up
 * points user.home at a temporary folder before the settings are initialized, opens the file on
 * the event thread and finds the visible Renderer among the frames; tear-down disposes that window
 * and puts user.home back. The test runs the thread with a constant spectrum over one group from 1
 * MeV to 20 MeV, then reads the WeightingDataNode children under each selected ref.
 */
package org.brametro.janis.app.gui.weighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.app.gui.database.OpenFile;
import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.HistogramFunction;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.format.auto.AUTO_FormatId;
import org.brametro.janis.format.endf.data.weighting.AverageGroupSet;
import org.brametro.janis.format.endf.data.weighting.ConstantSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.WeightingDataNode;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The weighting run by the Weighting dialog: the group averages of the selected cross sections
 * come beneath them in the data window. Needs a display (xvfb-run).
 */
public class WeightingThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tearDown can restore the real home; it stays null when the test is skipped before it
     * is read, and tearDown checks for that.
     */
    private String oldHome;

    private Renderer renderer;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        oldHome = System.getProperty("user.home");
        // Set before setupSettings runs, so that call sees the temporary folder as the home.
        System.setProperty("user.home", tmp.getRoot().getPath());
        JanisSettingsInitializer.setupSettings();
        final File file = tmp.newFile("al27.endf");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/database/local/al27.endf")) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // An exception inside the Runnable cannot be thrown out of run(), so it is parked in this
        // one-slot array and rethrown on the test thread once invokeAndWait returns.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    new OpenFile(null, new OpenFile.NewRendererStrategy()).open(Arrays.asList(file),
                            AUTO_FormatId.INSTANCE);
                } catch (Exception e) {
                    failure[0] = e;
                }
                // OpenFile does not return the window it opens, so it is looked up among all
                // frames; if several visible Renderers exist, the last one in Frame.getFrames() is
                // kept.
                for (Frame f : Frame.getFrames()) {
                    if (f instanceof Renderer && f.isVisible()) {
                        renderer = (Renderer) f;
                    }
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        assertNotNull(renderer);
    }

    @After
    public void tearDown() throws Exception {
        if (renderer != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    renderer.dispose();
                }
            });
        }
        if (oldHome != null) {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    public void groupAveragesComeBeneathTheCrossSections() throws Exception {
        // the weightable data of the window: MT1 (5 b at 1 MeV to 2 b at 20 MeV) and MT2 (4 to 1.5 b)
        final Map<AbsoluteRefs, DataFunction> selected = new HashMap<AbsoluteRefs, DataFunction>();
        // Only refs whose producer bits say weightable are kept, each mapped to its node cast to
        // DataFunction; this tape gives exactly two.
        for (AbsoluteRefsProducerBits arpb : renderer.getSelectionComponent().getAllRefs()) {
            if (arpb.getProducerBits().isWeightable()) {
                selected.put(arpb.getAbsRefs(),
                        (DataFunction) renderer.getRWConnections().getJanisNode(arpb.getAbsRefs()));
            }
        }
        assertEquals(2, selected.size());

        // A single group from 1.0e6 to 2.0e7 under a constant spectrum of 1.0, so each curve
        // yields one group average.
        WeightingThread thread = new WeightingThread(renderer.getRWConnections(), renderer.getSelectionComponent(),
                null, renderer, selected, new ConstantSpectrumParameters(1.0), new AverageGroupSet(1.0e6, 2.0e7),
                1.0e-6);
        thread.start();
        // join waits at most 30 s and does not fail on timeout; an unfinished run shows up instead
        // in the count checks below.
        thread.join(30000);

        Map<String, Double> averages = new HashMap<String, Double>();
        // Each selected ref is scanned for WeightingDataNode children; the weighted data must be a
        // histogram with one value, stored under the ref's short string.
        for (AbsoluteRefs dataRefs : selected.keySet()) {
            for (Object id : renderer.getRWConnections().getChildren(dataRefs)) {
                JanisNode node = renderer.getRWConnections().getJanisNode(new AbsoluteRefs(dataRefs, (JanisId) id));
                if (node instanceof WeightingDataNode) {
                    DataFunction weighted = (DataFunction) ((WeightingDataNode) node).getWeightedData();
                    double[] y = ((HistogramFunction) weighted.getFunction()).getYValues();
                    assertEquals(1, y.length);
                    averages.put(dataRefs.toShortString(), y[0]);
                }
            }
        }
        assertEquals(averages.toString(), 2, averages.size());
        for (Map.Entry<String, Double> e : averages.entrySet()) {
            // linear cross sections: the average is the middle value
            double expected = e.getKey().contains("MT1") ? 3.5 : 2.75;
            assertEquals(e.getKey(), expected, e.getValue(), 1e-4);
        }

        // and the data window shows them
        final int[] shown = new int[1];
        // The selection component is read on the event thread; entries whose short string contains
        // "Constant spectrum" are counted, and at least one per curve is expected.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (AbsoluteRefsProducerBits arpb : renderer.getSelectionComponent().getAllRefs()) {
                    if (arpb.getAbsRefs().toShortString().contains("Constant spectrum")) {
                        shown[0]++;
                    }
                }
            }
        });
        assertTrue("weighted data in the tree: " + shown[0], shown[0] >= 2);
    }
}
