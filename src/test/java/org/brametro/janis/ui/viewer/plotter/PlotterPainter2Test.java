/*
 * Plots a cross section given in code on a plotter state with linear axes, paints it with
 * PlotterPainter2 on an image, and checks from the red pixels that the curve rises. The state
 * computes its scales after its pixel size is set. The scale types and ranges it then holds are
 * copied onto the painter, which draws the list of painted plot data the state builds. The
 * TemporaryJanisHome rule gives the test a fresh home with the settings the state reads.
 */
package org.brametro.janis.ui.viewer.plotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.Arrays;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterStrings;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.NuclearUnit;
import org.junit.Rule;
import org.junit.Test;

/**
 * A cross section shown by a plotter and painted as the book and the plotter window paint it.
 */
public class PlotterPainter2Test {

    /**
     * Parsed with the projectile, library, category, material and reaction names into the refs of
     * the reaction.
     */
    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    private static final int WIDTH = 400;
    private static final int HEIGHT = 300;

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    /** sigma(E) rising linearly from 1 b at 1 eV to 10 b at 10 eV */
    private static ENDF_CrossSection risingCrossSection() {
        // One interpolation region of three points with interpolation type 2, over 1, 5 and 10 eV.
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 3),
            new int[] { 3 }, new int[] { 2 }, new double[] { 1, 5, 10 }, new double[] { 1, 5, 10 });
        return new ENDF_CrossSection(ENDF_CrossSection.ID, tab1, NuclearUnit.BARN);
    }

    @Test
    public void crossSectionCurveRisesAcrossThePaintedImage() throws Exception {
        AbsoluteRefs reactionRefs = RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "AL27", "MT102"));
        // The cross-section id is appended to the reaction refs; getPlotData finds the plot data
        // by these refs.
        AbsoluteRefs refs = new AbsoluteRefs(reactionRefs, ENDF_CrossSection.ID);

        PlotterState state = new PlotterState();
        state.addPlotProducer(refs, risingCrossSection());
        state.getPlotterParameters().setPixelsWidth(WIDTH);
        state.getPlotterParameters().setPixelsHeight(HEIGHT);
        // Scales are computed after the pixel size is set, then both axes are forced linear, so
        // the linear function is drawn as a straight line.
        state.computeScales();
        state.setXYScalesTypes(ScaleType.LIN_SCALE, ScaleType.LIN_SCALE);
        // One valid layer for the single cross section; its colour is set below.
        assertEquals(1, state.getPlotData(refs).getValidLayersCount());
        // a colour no axis, text or grid uses
        state.getPlotData(refs).getPlotDataLayer(0).getPlotProperty().setColor(Color.red);

        // The legend is turned off on a PlotterStrings built from the settings' strings, and this
        // object, not the settings' own strings, goes to the painter.
        PlotterStrings strings = new PlotterStrings(null, state.getSettings().getStrings());
        strings.getLegend().setDisplay(false);
        PlotterPainter2 painter = new PlotterPainter2(state.getStringsManager());
        painter.setScheme(state.getSettings().getScheme());
        painter.setStrings(strings);
        painter.setXScaleType(state.getPlotterParameters().getXScaleType());
        painter.setXRange(state.getPlotterParameters().getXRange());
        painter.setYScaleType(state.getPlotterParameters().getYScaleType());
        painter.setYRange(state.getPlotterParameters().getYRange());

        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        painter.draw(g, new Rectangle(0, 0, WIDTH, HEIGHT), state.buildPaintedPlotDataList(state.getPlotterParameters()));
        g.dispose();

        // the red pixels are the curve: many of them, higher (smaller y) on the right half
        long leftSum = 0, rightSum = 0;
        // Sums of y and counts of red pixels, split at x = WIDTH/2 = 200.
        int leftCount = 0, rightCount = 0;
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                Color c = new Color(image.getRGB(x, y));
                // Any pixel with red above 200 and green and blue below 80 counts as curve, not
                // only pure red.
                if (c.getRed() > 200 && c.getGreen() < 80 && c.getBlue() < 80) {
                    if (x < WIDTH / 2) {
                        leftSum += y;
                        leftCount++;
                    } else {
                        rightSum += y;
                        rightCount++;
                    }
                }
            }
        }
        assertTrue("curve on the left : " + leftCount, leftCount > 20);
        assertTrue("curve on the right : " + rightCount, rightCount > 20);
        // The mean y on the right must be more than HEIGHT/10 = 30 pixels smaller, that is higher,
        // than the mean on the left. The counts above 20 keep the means from resting on a few
        // pixels.
        assertTrue("the curve rises", (double) rightSum / rightCount < (double) leftSum / leftCount - HEIGHT / 10);
    }
}
