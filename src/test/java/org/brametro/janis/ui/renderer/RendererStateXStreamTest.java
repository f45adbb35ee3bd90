/*
 * Builds two connection pools: a library holding an ENDF cross section, and a window over it
 * holding a product computed from that cross section. A renderer state shows each of the two in
 * its own plotter. The state is marshalled with XStream against the library, then unmarshalled
 * into a fresh window pool over the same library. The test checks the restored tabs, displayed
 * refs, x range, x variable, settings name and the computed node.
 */
package org.brametro.janis.ui.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import com.thoughtworks.xstream.XStream;

import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.pool.JanisWritableConnectionsPool;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionProductSqrtE;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.ProducerBit;
import org.brametro.janis.xml.JANISXStreamConfig;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueRange;
import org.junit.Rule;
import org.junit.Test;

/**
 * A data window (a plotter showing a cross section and a data computed from it) saved as a .jns
 * document and read back.
 */
public class RendererStateXStreamTest {

    /**
     * Prefix of every refs in the test; the cross section itself is added to an in-memory pool
     * below.
     */
    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    @Test
    public void plotterWithAComputedDataReadsBackEqual() throws Exception {
        // the library: a cross section
        AbsoluteRefs xsRefs = new AbsoluteRefs(
            RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "AL27", "MT102")), ENDF_CrossSection.ID);
        // Three points (1,3), (5,2), (10,1), with one interpolation region ending at point 3 using
        // law 2, which is lin-lin in ENDF; the CONT's last two ints give 1 region and 3 points.
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 3),
            new int[] { 3 }, new int[] { 2 }, new double[] { 1, 5, 10 }, new double[] { 3, 2, 1 });
        // Built over an empty read mux, so the library holds only the node added next.
        JanisWritableConnectionsPool library = new JanisWritableConnectionsPool(new JanisReadConnectionsMux());
        library.addAndExploreJanisNode(xsRefs, new ENDF_CrossSection(ENDF_CrossSection.ID, tab1, NuclearUnit.BARN));

        // the window: the cross section and sigma x sqrt(E) computed from it, each in a plotter
        JanisWritableConnectionsPool window = new JanisWritableConnectionsPool(library);
        // The link holds only the cross section's data ids, not its base path.
        RelativesRefs linkRefs = new RelativesRefs();
        linkRefs.setDataIds(xsRefs.getDataIds());
        DataFunctionProductSqrtE product = new DataFunctionProductSqrtE(new DataFunctionLink(linkRefs));
        AbsoluteRefs productRefs = new AbsoluteRefs(xsRefs);
        // The product's refs are the cross section's refs with the product's data id appended, so
        // it sits beneath the cross section.
        productRefs.appendDataId(product.getDataId());
        window.addAndExploreJanisNode(productRefs, product);

        RendererState state = new RendererState();
        // The window pool holds no node at xsRefs itself, yet getJanisNode finds it there, since
        // the window was built over the library.
        state.addProducer(ProducerBit.PLOT_PRODUCER_BIT, xsRefs, (org.brametro.janis.view.Producer) window.getJanisNode(xsRefs));
        state.addProducer(ProducerBit.PLOT_PRODUCER_BIT, productRefs, (org.brametro.janis.view.Producer) window.getJanisNode(productRefs));
        // barns and barns x sqrt(eV) are plotted apart
        assertEquals(2, state.getDisplayedTabs().size());
        // The first tab is the one holding the cross section, whose x range is set here.
        PlotterState plotter = (PlotterState) state.getViewerState(state.getDisplayedTabs().get(0));
        ValueRange xRange = new ValueRange(new DoubleValue(2, NuclearUnit.ELECTRONVOLT), new DoubleValue(8, NuclearUnit.ELECTRONVOLT));
        // 2–8 eV lies inside the 1–10 grid; both bounds are checked after the reload.
        plotter.setXRange(xRange);

        XStream xstream = JANISXStreamConfig.buildXStream();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The library is passed here: its data is only referred to, while the window's computed
        // data is written out.
        RendererStateXStreamHelper.marshal(xstream, os, state, library);
        String xml = os.toString("UTF-8");
        // the computed data is written, the library data only referred to
        assertTrue(xml, xml.contains("<selectiontree>"));

        // A fresh window over the same library, so the computed node can only come back from the
        // document.
        JanisWritableConnectionsPool reopened = new JanisWritableConnectionsPool(library);
        JanisXMLContext context = new JanisXMLContext();
        RendererState restored = (RendererState) RendererStateXStreamHelper.unmarshal(xstream,
            new ByteArrayInputStream(os.toByteArray()), context, reopened);

        assertEquals(2, restored.getDisplayedTabs().size());
        PlotterState restoredPlotter = (PlotterState) restored.getViewerState(restored.getDisplayedTabs().get(0));
        // Compared as sets, so the order of displayed refs does not matter.
        assertEquals(new HashSet<AbsoluteRefs>(Arrays.asList(xsRefs)), restoredPlotter.getDisplayedRefs());
        PlotterState restoredProductPlotter = (PlotterState) restored.getViewerState(restored.getDisplayedTabs().get(1));
        assertEquals(new HashSet<AbsoluteRefs>(Arrays.asList(productRefs)), restoredProductPlotter.getDisplayedRefs());
        ValueRange restoredRange = restoredPlotter.getPlotterParameters().getXRange();
        assertEquals(2, restoredRange.getMin().doubleValue(NuclearUnit.ELECTRONVOLT), 1e-12);
        assertEquals(8, restoredRange.getMax().doubleValue(NuclearUnit.ELECTRONVOLT), 1e-12);
        assertEquals(plotter.getPlotterParameters().getXVariable(), restoredPlotter.getPlotterParameters().getXVariable());
        assertEquals(plotter.getSettings().getName(), restoredPlotter.getSettings().getName());
        // the computed data is back in the window's connections
        assertTrue(reopened.isJanisNodePresent(productRefs));
    }
}
