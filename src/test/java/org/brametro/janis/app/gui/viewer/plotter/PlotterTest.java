/*
 * Puts a three-point cross section into an in-memory pool and adds it to a RendererState as a
 * plot. The state is written as session XML with XStream and read back against a pool over the
 * same data. The restored plot has no X range until a Plotter is built on it. The Plotter then
 * sets the range to that of the data, 1 to 10 eV.
 */
package org.brametro.janis.app.gui.viewer.plotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;

import com.thoughtworks.xstream.XStream;

import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.pool.JanisWritableConnectionsPool;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.ui.renderer.RendererState;
import org.brametro.janis.ui.renderer.RendererStateXStreamHelper;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.ProducerBit;
import org.brametro.janis.xml.JANISXStreamConfig;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueRange;
import org.junit.Rule;
import org.junit.Test;

/**
 * A plot saved in a session (.jns) with automatic scales is drawn again on the range of its data
 * when the session is reopened.
 */
public class PlotterTest {

    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    @Test
    public void reopenedSessionPlotHasTheRangeOfItsData() throws Exception {
        // The external form of a local base is the first element of the refs path. It is followed
        // by the library, category, material and reaction, then the id of the cross-section node.
        AbsoluteRefs xsRefs = new AbsoluteRefs(
            RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "AL27", "MT102")), ENDF_CrossSection.ID);
        // The CONT gives 1 interpolation region and 3 points. That region ends at point 3 with law
        // 2, linear-linear in ENDF. The energies are 1, 5 and 10, so the data span 1 to 10.
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 3),
            new int[] { 3 }, new int[] { 2 }, new double[] { 1, 5, 10 }, new double[] { 3, 2, 1 });
        JanisWritableConnectionsPool library = new JanisWritableConnectionsPool(new JanisReadConnectionsMux());
        library.addAndExploreJanisNode(xsRefs, new ENDF_CrossSection(ENDF_CrossSection.ID, tab1, NuclearUnit.BARN));
        RendererState state = new RendererState();
        // The node stored under xsRefs is the cross section, cast to a Producer for the plot.
        state.addProducer(ProducerBit.PLOT_PRODUCER_BIT, xsRefs, (org.brametro.janis.view.Producer) library.getJanisNode(xsRefs));

        XStream xstream = JANISXStreamConfig.buildXStream();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        RendererStateXStreamHelper.marshal(xstream, os, state, library);
        // A new pool over the first one lets the refs read back from the XML resolve to the same
        // cross section.
        RendererState restored = (RendererState) RendererStateXStreamHelper.unmarshal(xstream,
            new ByteArrayInputStream(os.toByteArray()), new JanisXMLContext(), new JanisWritableConnectionsPool(library));
        // The only tab shown is the plot, so its viewer state is a PlotterState.
        PlotterState restoredPlotter = (PlotterState) restored.getViewerState(restored.getDisplayedTabs().get(0));
        // automatic scales are not written in the session
        assertNull(restoredPlotter.getPlotterParameters().getXRange());

        // Building the Plotter computes the automatic scale and stores it in the parameters of the
        // restored state.
        new Plotter(restoredPlotter);

        ValueRange xRange = restoredPlotter.getPlotterParameters().getXRange();
        // The minimum and maximum are the first and last energies of the table, 1 and 10, read in
        // eV within 1e-9.
        assertEquals(1, xRange.getMin().doubleValue(NuclearUnit.ELECTRONVOLT), 1e-9);
        assertEquals(10, xRange.getMax().doubleValue(NuclearUnit.ELECTRONVOLT), 1e-9);
    }
}
