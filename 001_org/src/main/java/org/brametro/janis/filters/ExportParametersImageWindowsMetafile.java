package org.brametro.janis.filters;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.emf.EMFGraphics2D;

/**
 * Export of an image to an enhanced Windows metafile (EMF), gzip compressed if asked (EMZ),
 * with a transparent background if asked.
 */
public class ExportParametersImageWindowsMetafile extends ImageExportParameters {

	private boolean compressed = false;
	private boolean transparent = false;

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	@Override
	public void export(ImageExportable exportable, File file) throws IOException {
		Dimension size = getOutputDimension(exportable);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		if (compressed) {
			out = new GZIPOutputStream(out);
		}
		try {
			EMFGraphics2D g = new EMFGraphics2D(out, size);
			Properties props = new UserProperties();
			UserProperties.setProperty(props, EMFGraphics2D.TRANSPARENT, transparent);
			g.setProperties(props);
			g.startExport();
			render(exportable, g, size);
			g.endExport();
		} finally {
			out.close();
		}
	}
}
