/*
 * Builds a renderer state that holds one plotted cross section. It checks that the plotter's
 * listener hears a settings change while the producer is present. It then checks that the listener
 * stops hearing changes once removing the producer also deletes the viewer. The settings object
 * stays reachable through the plotter after removal, so the second firing tests the detaching.
 */
package org.brametro.janis.ui.renderer;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.ProducerBit;
import org.brametro.math.units.NuclearUnit;
import org.junit.Rule;
import org.junit.Test;

/**
 * Viewers of a data window opened and closed.
 */
public class RendererStateTest {

    /**
     * Only the refs are built from this string; the cross section itself is built in memory below.
     */
    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    @Test
    public void aClosedPlotterNoLongerHearsTheSharedSettings() throws Exception {
        AbsoluteRefs refs = new AbsoluteRefs(
            RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "AL27", "MT102")), ENDF_CrossSection.ID);
        // A two-point table mapping x values 1 and 2 to 10 and 20, with one interpolation range
        // that covers both points.
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 2),
            new int[] { 2 }, new int[] { 2 }, new double[] { 1, 2 }, new double[] { 10, 20 });
        RendererState state = new RendererState();
        state.addProducer(ProducerBit.PLOT_PRODUCER_BIT, refs, new ENDF_CrossSection(ENDF_CrossSection.ID, tab1, NuclearUnit.BARN));
        // The first displayed tab is taken to be the plotter created for the producer just added.
        PlotterState plotter = (PlotterState) state.getViewerState(state.getDisplayedTabs().get(0));
        // An array cell lets the lambda increment a counter held in an effectively final variable.
        int[] events = { 0 };
        plotter.addPlotterListener(e -> events[0]++);
        plotter.getSettings().firePropertyChange("name", "Open");
        assertEquals(1, events[0]);

        // Removing the only producer is expected to delete the viewer too, not just detach its
        // data.
        assertEquals(RendererStateChange.Type.REMOVE_PRODUCER_DELETE_VIEWER,
            state.removeProducer(ProducerBit.PLOT_PRODUCER_BIT, refs).getType());
        plotter.getSettings().firePropertyChange("name", "Closed");
        // The count stays at 1, showing that the deleted plotter no longer receives the settings'
        // events.
        assertEquals(1, events[0]);
    }
}
