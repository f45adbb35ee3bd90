package org.brametro.janis.filters;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.PageConstants;
import org.freehep.graphicsio.ps.AbstractPSGraphics2D;
import org.freehep.graphicsio.ps.EPSGraphics2D;
import org.freehep.graphicsio.ps.PSGraphics2D;

/**
 * Export of an image to PostScript (or encapsulated PostScript) on a page of the target size.
 */
public class ExportParametersImagePostscript extends ImageExportParameters {

	private boolean encapsulated = false;
	private String orientation = PageConstants.PORTRAIT;
	private boolean embedFonts = false;
	private int fontType = 3;

	public boolean isEncapsulated() {
		return encapsulated;
	}

	public void setEncapsulated(boolean encapsulated) {
		this.encapsulated = encapsulated;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public boolean isEmbedFonts() {
		return embedFonts;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	/**
	 * @return the type of the embedded fonts, 1 or 3
	 */
	public int getFontType() {
		return fontType;
	}

	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

	@Override
	public void export(ImageExportable exportable, File file) throws IOException {
		Dimension size = getOutputDimension(exportable);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			AbstractPSGraphics2D g = encapsulated ? new EPSGraphics2D(out, size) : new PSGraphics2D(out, size);
			Properties props = new UserProperties();
			UserProperties.setProperty(props, AbstractPSGraphics2D.EMBED_FONTS, embedFonts);
			props.setProperty(AbstractPSGraphics2D.EMBED_FONTS_AS, fontType == 1 ? "Type1" : "Type3");
			props.setProperty(AbstractPSGraphics2D.ORIENTATION,
					"Landscape".equalsIgnoreCase(orientation) ? PageConstants.LANDSCAPE : PageConstants.PORTRAIT);
			UserProperties.setProperty(props, AbstractPSGraphics2D.FIT_TO_PAGE, true);
			g.setProperties(props);
			g.startExport();
			render(exportable, g, size);
			g.endExport();
		} finally {
			out.close();
		}
	}
}
