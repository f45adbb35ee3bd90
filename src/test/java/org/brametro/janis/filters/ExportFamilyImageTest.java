package org.brametro.janis.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.brametro.janis.app.gui.filters.ExportParamsPanelPostscript;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.freehep.graphicsio.PageConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The vector exports of a data window tab (File > Export, image family): PostScript,
 * encapsulated PostScript and EMF files are written with the drawing of the exportable.
 */
public class ExportFamilyImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public TemporaryJanisHome home = new TemporaryJanisHome();

	/** The size DRAWING was last drawn at */
	private static Dimension drawn;

	/** A red diagonal on white, 200 x 100 */
	private static final ImageExportable DRAWING = new ImageExportable() {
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
			drawn = dimension;
			g2d.setColor(Color.RED);
			g2d.drawLine(0, 0, dimension.width, dimension.height);
		}
	};

	private static ExportFamily.Format format(ExportFamily family, String code) {
		for (ExportFamily.Format f : family.getFormats()) {
			if (f.getCode().equals(code)) {
				return f;
			}
		}
		throw new AssertionError("no format " + code);
	}

	private static String head(File file, int length) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		return new String(bytes, 0, Math.min(length, bytes.length), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void postscriptAndEncapsulatedPostscript() throws Exception {
		ExportFamily family = new ExportFamilyImage();
		ExportParametersImagePostscript ps = new ExportParametersImagePostscript();
		File psFile = tmp.newFile("plot.ps");
		family.export(format(family, "ps"), DRAWING, ps, psFile);
		assertTrue(head(psFile, 40), head(psFile, 40).startsWith("%!PS-Adobe-3.0"));
		String text = new String(Files.readAllBytes(psFile.toPath()), StandardCharsets.ISO_8859_1);
		// the page is printed
		assertTrue(text.indexOf("showpage") > text.indexOf("%%EndSetup"));
		assertTrue(text.contains("%%EOF"));

		ps.setEncapsulated(true);
		File epsFile = tmp.newFile("plot.eps");
		family.export(format(family, "ps"), DRAWING, ps, epsFile);
		assertTrue(head(epsFile, 40), head(epsFile, 40).startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
	}

	/** The PostScript options of File > Export: with keep aspect ratio unticked, the drawing gets the whole page. */
	@Test
	public void uncheckedKeepAspectRatioGivesTheDrawingTheWholePage() throws Exception {
		ExportParamsPanelPostscript panel = new ExportParamsPanelPostscript();
		for (Component c : panel.getComponents()) {
			if (c instanceof JCheckBox && "Keep aspect ratio".equals(((JCheckBox) c).getText())) {
				((JCheckBox) c).setSelected(false);
			}
		}
		ExportFamily family = new ExportFamilyImage();
		family.export(format(family, "ps"), DRAWING, panel.buildParameters(DRAWING), tmp.newFile("page.ps"));
		// the default A4 portrait page, not a 2:1 part of it
		assertEquals(PageConstants.getSize("A4", "Portrait"), drawn);
	}

	@Test
	public void enhancedMetafile() throws Exception {
		ExportFamily family = new ExportFamilyImage();
		File emf = tmp.newFile("plot.emf");
		family.export(format(family, "emf"), DRAWING, new ExportParametersImageWindowsMetafile(), emf);
		byte[] bytes = Files.readAllBytes(emf.toPath());
		// EMR_HEADER record (type 1), then the " EMF" signature at offset 40
		assertEquals(1, bytes[0]);
		assertEquals(" EMF", new String(bytes, 40, 4, StandardCharsets.ISO_8859_1));
	}
}
