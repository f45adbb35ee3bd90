/*
 * Exports to PostScript or encapsulated PostScript through the FreeHEP vector graphics. export
 * sets the exporter's properties (font embedding, font type, orientation, fit to page) and then
 * writes the whole output through writeVector into an in-memory buffer. Only after that is the
 * file written, so that plain PostScript can be edited before it reaches the disk.
 * createVectorGraphics picks the EPS or the PS graphics from the encapsulated flag.
 */
package org.brametro.janis.filters;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.FontConstants;
import org.freehep.graphicsio.PageConstants;
import org.freehep.graphicsio.ps.EPSGraphics2D;
import org.freehep.graphicsio.ps.PSGraphics2D;

/**
 * Export of an image to PostScript (or encapsulated PostScript) on a page of the target size.
 */
public class ExportParametersImagePostscript extends VectorExportParameters {

	/** Root of the property keys of the PostScript exporter */
	private static final String PS_PROPERTIES = "org.freehep.graphicsio.ps.PSGraphics2D.";

	private boolean encapsulated = false;
	private String orientation = PageConstants.PORTRAIT;
	private boolean embedFonts = false;
	/**
	 * Only 1 selects Type 1 embedding; any other value, the default 3 among them, gives Type 3.
	 */
	private int fontType = 3;

	public void setEncapsulated(boolean encapsulated) {
		this.encapsulated = encapsulated;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

	@Override
	protected VectorGraphics createVectorGraphics(OutputStream out, Dimension size) {
		return encapsulated ? new EPSGraphics2D(out, size) : new PSGraphics2D(out, size);
	}

	@Override
	public void export(ImageExportable exportable, File file) throws IOException {
		Properties props = new UserProperties();
		UserProperties.setProperty(props, PS_PROPERTIES + FontConstants.EMBED_FONTS, embedFonts);
		props.setProperty(PS_PROPERTIES + FontConstants.EMBED_FONTS_AS,
				fontType == 1 ? FontConstants.EMBED_FONTS_TYPE1 : FontConstants.EMBED_FONTS_TYPE3);
		// The orientation is compared without case, so "landscape" also selects landscape; any
		// other text gives portrait.
		props.setProperty(PS_PROPERTIES + "Orientation",
				PageConstants.LANDSCAPE.equalsIgnoreCase(orientation) ? PageConstants.LANDSCAPE : PageConstants.PORTRAIT);
		UserProperties.setProperty(props, PS_PROPERTIES + "FitToPage", true);
		// The output is kept in memory so the plain PostScript text can be searched and changed
		// before the file is written.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		writeVector(exportable, buffer, props);
		byte[] bytes = buffer.toByteArray();
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			if (encapsulated) {
				out.write(bytes);
			} else {
				// FreeHEP ends the page without showpage, and printers or ghostscript then put
				// out no page at all: it is written before the trailer.
				String ps = new String(bytes, StandardCharsets.ISO_8859_1);
				int trailer = ps.lastIndexOf("%%Trailer");
				// With no trailer marker, showpage is appended at the very end of the output.
				if (trailer < 0) {
					trailer = ps.length();
				}
				// Example: for "...%%Trailer\n%%EOF" the file becomes
				// "...showpage\n%%Trailer\n%%EOF". The last trailer marker is the one used.
				out.write((ps.substring(0, trailer) + "showpage\n" + ps.substring(trailer))
						.getBytes(StandardCharsets.ISO_8859_1));
			}
		} finally {
			out.close();
		}
	}
}
