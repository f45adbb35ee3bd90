package org.brametro.janis.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
			g2d.setColor(Color.RED);
			// Corner to corner of the given dimension, so something is drawn whatever size the
			// export picks.
			g2d.drawLine(0, 0, dimension.width, dimension.height);
		}
	};

	/**
	 * A missing code fails here with its name, not later on a null format.
	 */
	private static ExportFamily.Format format(ExportFamily family, String code) {
		for (ExportFamily.Format f : family.getFormats()) {
			if (f.getCode().equals(code)) {
				return f;
			}
		}
		throw new AssertionError("no format " + code);
	}

	/**
	 * ISO-8859-1 maps each byte to one char, so binary content never fails to decode and char
	 * offsets equal byte offsets.
	 */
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
		// The Document Structuring Conventions header every PostScript file starts with.
		assertTrue(head(psFile, 40), head(psFile, 40).startsWith("%!PS-Adobe-3.0"));
		String text = new String(Files.readAllBytes(psFile.toPath()), StandardCharsets.ISO_8859_1);
		// the page is printed
		assertTrue(text.indexOf("showpage") > text.indexOf("%%EndSetup"));
		assertTrue(text.contains("%%EOF"));

		// Encapsulation is a parameter of the "ps" format, not a separate format code, so the same
		// parameters object is reused.
		ps.setEncapsulated(true);
		File epsFile = tmp.newFile("plot.eps");
		family.export(format(family, "ps"), DRAWING, ps, epsFile);
		// EPS adds " EPSF-3.0" to the same header line.
		assertTrue(head(epsFile, 40), head(epsFile, 40).startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
	}

	@Test
	public void enhancedMetafile() throws Exception {
		ExportFamily family = new ExportFamilyImage();
		File emf = tmp.newFile("plot.emf");
		family.export(format(family, "emf"), DRAWING, new ExportParametersImageWindowsMetafile(), emf);
		// EMF is little-endian, so record type 1 sits in bytes[0].
		byte[] bytes = Files.readAllBytes(emf.toPath());
		// EMR_HEADER record (type 1), then the " EMF" signature at offset 40
		assertEquals(1, bytes[0]);
		assertEquals(" EMF", new String(bytes, 40, 4, StandardCharsets.ISO_8859_1));
	}
}
