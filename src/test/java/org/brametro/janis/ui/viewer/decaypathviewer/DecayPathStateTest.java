/*
 * Builds a small decay chain in memory from hand-made decay records and asks the decay path viewer
 * state to follow it from its first nuclide. It then checks the cumulative branchings, the
 * filtering by a branching threshold, and that the painter puts something on an image. Each
 * nuclide's record goes into a writable connections pool under refs derived from one category
 * refs. The producer of the path is stored there too before the state reads it. The
 * TemporaryJanisHome rule gives every test a fresh home with the settings the state and the
 * painter read.
 */
package org.brametro.janis.ui.viewer.decaypathviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.pool.JanisWritableConnectionsPool;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.format.endf.data.decay.DecayGeneralInfo;
import org.brametro.janis.format.endf.data.decay.RuntimeDecayPathData;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;
import org.brametro.janis.view.decaypath.DecayPath;
import org.brametro.janis.view.decaypath.DecayPathCell;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The decay path of Bi212 (beta- to Po212, alpha to Tl208, both ending in stable Pb208) read
 * from the decay data of the nuclides and drawn.
 */
public class DecayPathStateTest {

    /**
     * Parsed in setUp into the connection part of the category refs that every record of the chain
     * hangs under.
     */
    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    private static final IsotopeMaterialId BI212 = new IsotopeMaterialId(83212, 0);
    private static final IsotopeMaterialId PO212 = new IsotopeMaterialId(84212, 0);
    private static final IsotopeMaterialId TL208 = new IsotopeMaterialId(81208, 0);
    private static final IsotopeMaterialId PB208 = new IsotopeMaterialId(82208, 0);

    /**
     * Used only as the RTYP values of the decay modes passed to addUnstable.
     */
    private static final double BETA = 1, ALPHA = 4;

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    private JanisWritableConnectionsPool connections;
    private AbsoluteRefs categoryRefs;

    @Before
    public void setUp() throws Exception {
        // Built anew before each test; addUnstable and the test itself add the chain's records to
        // it.
        connections = new JanisWritableConnectionsPool(new JanisReadConnectionsMux());
        categoryRefs = RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION));
        categoryRefs.setDatatypeId(DataTypeId.RADIO);
        categoryRefs.setDatasetId(new DataSetId("LIB"));
        categoryRefs.setCategoryId(CategoryId.DECAY);
    }

    /**
     * Copies the category refs and narrows them to one nuclide's decay datablock and one data id,
     * so the general info and the path producer of the same nuclide differ only in that id.
     */
    private AbsoluteRefs decayRefs(IsotopeMaterialId nuclide, DataId dataId) {
        AbsoluteRefs refs = new AbsoluteRefs(categoryRefs);
        refs.setMaterialId(nuclide);
        refs.setDatablockId(MaterialDatablockId.DECAY);
        refs.setDataIds(new DataId[] { dataId });
        return refs;
    }

    private static BigDecimal[] decimals(double... values) {
        BigDecimal[] result = new BigDecimal[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = BigDecimal.valueOf(values[i]);
        return result;
    }

    /** modes : (RTYP, BR) pairs */
    private void addUnstable(IsotopeMaterialId nuclide, double halfLife, double... modes) throws Exception {
        // The half-life list carries no values. The modes list has six numbers per mode, of which
        // only the first (RTYP) and the fifth (BR) are set; the rest stay zero.
        ENDF_LIST halfLifeList = new ENDF_LIST(new ENDF_CONT(BigDecimal.valueOf(halfLife), BigDecimal.ZERO, 0, 0, 0, 0),
            new BigDecimal[0]);
        // Each mode takes two varargs. For Bi212 (BETA, 0.6406, ALPHA, 0.3594), nbModes is 2 and
        // values has 12 slots: values[0]=1, values[4]=0.6406, values[6]=4 and values[10]=0.3594.
        // An odd count of varargs drops the last one.
        int nbModes = modes.length / 2;
        double[] values = new double[6 * nbModes];
        for (int i = 0; i < nbModes; i++) {
            values[6 * i] = modes[2 * i];
            values[6 * i + 4] = modes[2 * i + 1];
        }
        // The CONT declares 6*nbModes values and nbModes entries, matching the length of values.
        ENDF_LIST modesList = new ENDF_LIST(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ONE, 0, 0, 6 * nbModes, nbModes),
            decimals(values));
        DecayGeneralInfo info = new DecayGeneralInfo(nuclide, BigDecimal.valueOf(210), halfLifeList, modesList);
        // Stored under the nuclide's decay refs with the general-info id, the same refs layout the
        // path producer gets below.
        connections.addAndExploreJanisNode(decayRefs(nuclide, DecayGeneralInfo.ID), info);
    }

    /**
     * Collects the nuclide of each cell the iterator yields for the threshold, in iteration order,
     * so the list can be compared with an expected chain.
     */
    private static List<IsotopeMaterialId> cells(DecayPath path, double threshold) {
        List<IsotopeMaterialId> result = new ArrayList<IsotopeMaterialId>();
        for (Iterator<DecayPathCell> it = path.cellsIterator(threshold); it.hasNext();)
            result.add(it.next().getIsotopeId());
        return result;
    }

    @Test
    public void branchesOfTheChainAddUpInTheStableEnd() throws Exception {
        addUnstable(BI212, 3633, BETA, 0.6406, ALPHA, 0.3594);
        addUnstable(PO212, 2.99e-7, ALPHA, 1.0);
        addUnstable(TL208, 183.2, BETA, 1.0);
        // Pb208 gets the other DecayGeneralInfo constructor, with no half-life or modes lists; the
        // test expects its cell to be stable.
        connections.addAndExploreJanisNode(decayRefs(PB208, DecayGeneralInfo.ID),
            new DecayGeneralInfo(PB208, BigDecimal.ZERO, 1));
        RuntimeDecayPathData producer = new RuntimeDecayPathData(BI212);
        AbsoluteRefs refs = decayRefs(BI212, RuntimeDecayPathData.ID);
        // The producer is stored under Bi212 with its own id, and these same refs are handed to
        // the state.
        connections.addAndExploreJanisNode(refs, producer);

        DecayPathState state = new DecayPathState(refs, producer);
        DecayPath path = state.getDecayPath();
        assertEquals(4, path.getCellsCount());
        // Branchings multiply along a branch and add where branches meet: Po212 gets 0.6406, Tl208
        // 0.3594, and Pb208 0.6406*1 + 0.3594*1 = 1.0.
        assertEquals(0.6406, path.getCell(PO212).getCumulativeBranching(), 1e-9);
        assertEquals(0.3594, path.getCell(TL208).getCumulativeBranching(), 1e-9);
        assertEquals(1.0, path.getCell(PB208).getCumulativeBranching(), 1e-9);
        assertTrue(path.getCell(PB208).isStable());
        // a threshold keeps the main branch only
        assertEquals(Arrays.asList(BI212, PO212, PB208), cells(path, 0.5));
        // With threshold 0.5 the Tl208 branch (0.3594) is left out, so Bi212 keeps one outgoing
        // arrow.
        assertEquals(1, path.getOutgoingArrows(BI212, 0.5).size());

        DecayPathSettings settings = new DecayPathSettings(state.getSettings());
        DecayPathPainter painter = new DecayPathPainter(state.getStringsManager());
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The layout is computed with the same graphics context before draw, and draw then takes
        // that layout.
        DecayPathPainter.Layout layout = painter.layout(g, path, settings);
        painter.draw(g, new Rectangle(0, 0, 400, 400), Color.white, true, layout);
        g.dispose();
        boolean drawn = false;
        // The scan masks off the top byte of each getRGB value and stops at the first pixel that
        // is not pure white, the background colour passed to draw.
        for (int x = 0; x < 400 && !drawn; x++)
            for (int y = 0; y < 400 && !drawn; y++)
                drawn = (image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
        assertTrue("something is drawn", drawn);
        // The layout's bounds must be non-empty as well, so a pass needs both painted pixels and a
        // laid-out path.
        assertFalse(layout.getBounds().isEmpty());
    }
}
