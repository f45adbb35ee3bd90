/*
 * Stores a constant cross section and a three-group relative covariance matrix for one reaction in
 * a writable pool, opens a map viewer state on the matrix, and checks the automatic ranges, the
 * correlation grid and the painted image. The state is sized in pixels before autoRanges runs. The
 * scheme, strings, scale types and ranges it then holds are set one by one on a MapPainter. The
 * painter's draw returns the plot area that the pixel samples are taken from. The
 * TemporaryJanisHome rule gives the test a fresh home with the settings the state reads.
 */
package org.brametro.janis.ui.viewer.mapviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.Arrays;

import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.pool.JanisWritableConnectionsPool;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrix;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB5;
import org.brametro.janis.format.endf.data.cross.covariances.ENDF_CovariancesData;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.view.map.MapPlotGrid;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;
import org.junit.Rule;
import org.junit.Test;

/**
 * The relative covariance matrix of a reaction (ENDF MF33, 3 groups) shown in a map viewer: the
 * map is its correlation matrix.
 */
public class MapViewerStateTest {

    /**
     * Parsed together with the projectile, library, category, material and reaction names into the
     * refs of the reaction.
     */
    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    /**
     * Used both for the map parameters and for the image the painter draws on, so the two sizes
     * agree.
     */
    private static final int WIDTH = 400;
    private static final int HEIGHT = 300;

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so 0.01 becomes
     * exactly 0.01 and not its binary expansion.
     */
    private static BigDecimal[] decimals(double... values) {
        BigDecimal[] result = new BigDecimal[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = BigDecimal.valueOf(values[i]);
        return result;
    }

    @Test
    public void correlationOfACovarianceMatrixIsMappedOverItsGroups() throws Exception {
        AbsoluteRefs reactionRefs = RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "AL27", "MT1"));
        // 1325 matches the first and fifth arguments of the CovarianceMatrix below, and
        // ReactionId(1) matches the MT1 ref.
        reactionRefs.setMaterialId(new MATMaterialId(1325));
        reactionRefs.setDatablockId(new ReactionId(1));

        // the cross section the relative covariances apply to: 2 b everywhere
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 2),
            new int[] { 2 }, new int[] { 2 }, new double[] { 1e-5, 2e7 }, new double[] { 2, 2 });
        ENDF_CrossSection crossSection = new ENDF_CrossSection(ENDF_CrossSection.ID, tab1, NuclearUnit.BARN);

        // LB=5, LS=1: 3 groups, upper triangle of the relative covariances
        //   0.04 0.01 0
        //   0.01 0.09 0.02
        //   0    0.02 0.16      correlations : 1/6 between neighbour groups
        ENDF_LIST list = new ENDF_LIST(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 1, 5, 10, 4),
            decimals(1e-5, 1e3, 1e5, 2e7, 0.04, 0.01, 0.0, 0.09, 0.02, 0.16));
        // The material, 33 and the reaction number are given twice, each time matching the refs
        // set above.
        CovarianceMatrix covariance = new CovarianceMatrix(1325, 33, 1, 0, 1325, 33, 1, 0, null, null, 0, 1);
        // In the list above, the four energies 1e-5, 1e3, 1e5 and 2e7 bound the 3 groups, and the
        // six values after them fill the upper triangle row by row: 10 values in all, as its CONT
        // says.
        covariance.addNIComponent(0, new CovarianceMatrixComponentNI_LB5(list));

        JanisWritableConnectionsPool connections = new JanisWritableConnectionsPool(new JanisReadConnectionsMux());
        // Stored before the matrix, under the same reaction refs with the cross-section id.
        connections.addAndExploreJanisNode(new AbsoluteRefs(reactionRefs, ENDF_CrossSection.ID), crossSection);
        AbsoluteRefs covariancesRefs = new AbsoluteRefs(reactionRefs, ENDF_CovariancesData.ID);
        // The matrix refs chain the reaction, the covariances data id and the matrix's own id; the
        // same refs are given to the state.
        AbsoluteRefs refs = new AbsoluteRefs(covariancesRefs, covariance.getId());
        connections.addAndExploreJanisNode(refs, covariance);

        MapViewerState state = new MapViewerState(refs, covariance);
        // The pixel size is set before autoRanges, which runs right after.
        state.getMapParameters().setPixelsWidth(WIDTH);
        state.getMapParameters().setPixelsHeight(HEIGHT);
        state.autoRanges();

        // the axes span the groups; the colours the correlations, from -1 to 1
        Unit eV = NuclearUnit.ELECTRONVOLT;
        assertEquals(1e-5, state.getXRange().getMin().doubleValue(eV), 1e-12);
        // The tolerance grows with the value: 1 on 2e7, against 1e-12 on 1e-5.
        assertEquals(2e7, state.getXRange().getMax().doubleValue(eV), 1.0);
        ValueRange zRange = state.getMapParameters().getZRange();
        assertEquals(-1, zRange.getMin().doubleValue(Unit.DIMENSIONLESS), 1e-12);
        assertEquals(1, zRange.getMax().doubleValue(Unit.DIMENSIONLESS), 1e-12);

        MapPlotGrid grid = (MapPlotGrid) state.getMapPlot();
        double[][] z = grid.getZValues();
        // Correlation is cov_ij / sqrt(cov_ii cov_jj). The diagonal gives 1, and z[0][1] =
        // 0.01/sqrt(0.04*0.09) = 0.01/0.06 = 1/6. z[0][2] is 0 because its covariance is 0.
        assertEquals(1.0, z[1][1], 1e-9);
        assertEquals(1.0 / 6, z[0][1], 1e-9);
        assertEquals(0.0, z[0][2], 1e-9);

        // Every setting comes from the state or its map parameters, and the z range is the one
        // checked above.
        MapPainter painter = new MapPainter(state.getStringsManager());
        painter.setScheme(state.getSettings().getScheme());
        painter.setStrings(state.getSettings().getStrings());
        painter.setXScaleType(state.getMapParameters().getXScaleType());
        painter.setXRange(state.getMapParameters().getXRange());
        painter.setYScaleType(state.getMapParameters().getYScaleType());
        painter.setYRange(state.getMapParameters().getYRange());
        painter.setZScaleType(state.getMapParameters().getZScaleType());
        painter.setZRange(zRange);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // draw returns the state it painted with; its plotArea gives the rectangle to sample.
        MapPainter.State painted = painter.draw(g, new Rectangle(0, 0, WIDTH, HEIGHT), grid, state.getMapPlotProperty());
        g.dispose();

        // the diagonal (correlation 1) and the far corners (correlation 0) are painted apart
        Rectangle area = painted.plotArea.getOuterRectangle();
        // Image y grows downwards, so area.y + area.height - 1 - k is k pixels above the bottom.
        // The first sample sits a tenth in from the bottom-left corner, the second a tenth in from
        // the top-left.
        int diagonal = image.getRGB(area.x + area.width / 10, area.y + area.height - 1 - area.height / 10);
        int corner = image.getRGB(area.x + area.width / 10, area.y + area.height / 10);
        assertTrue(diagonal != corner);
        // The opposite pair: a tenth in from the top-right must match the bottom-left colour, and
        // a tenth in from the bottom-right must match the top-left colour.
        assertEquals(diagonal, image.getRGB(area.x + area.width * 9 / 10, area.y + area.height - 1 - area.height * 9 / 10));
        assertEquals(corner, image.getRGB(area.x + area.width * 9 / 10, area.y + area.height - 1 - area.height / 10));
    }
}
