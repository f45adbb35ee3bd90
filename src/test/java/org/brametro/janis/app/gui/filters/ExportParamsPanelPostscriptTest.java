package org.brametro.janis.app.gui.filters;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;

import javax.swing.JCheckBox;

import org.brametro.janis.filters.ExportFamily;
import org.brametro.janis.filters.ExportFamilyImage;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.freehep.graphicsio.PageConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PostScript options panel of File > Export: the options it gives are those of the export.
 */
public class ExportParamsPanelPostscriptTest {

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uncheckedKeepAspectRatioGivesTheDrawingTheWholePage() throws Exception {
        ExportParamsPanelPostscript panel = new ExportParamsPanelPostscript();
        for (Component c : panel.getComponents()) {
            if (c instanceof JCheckBox && "Keep aspect ratio".equals(((JCheckBox) c).getText())) {
                ((JCheckBox) c).setSelected(false);
            }
        }
        final Dimension[] drawn = new Dimension[1];
        ImageExportable plot = new ImageExportable() {
            public boolean canFitExportDimension() {
                return true;
            }

            public Color getExportMarginColor() {
                return Color.WHITE;
            }

            public Dimension getPreferredExportDimension() {
                return new Dimension(200, 100);
            }

            public void imageRender(Graphics2D g2d, Dimension dimension) {
                drawn[0] = dimension;
            }
        };
        ExportParameters<?> parameters = panel.buildParameters(plot);
        ExportFamily family = new ExportFamilyImage();
        for (ExportFamily.Format f : family.getFormats()) {
            if (f.getCode().equals("ps")) {
                family.export(f, plot, parameters, new File(tmp.getRoot(), "plot.ps"));
            }
        }
        // the default A4 portrait page, not a 2:1 part of it
        assertEquals(PageConstants.getSize("A4", "Portrait"), drawn[0]);
    }
}
