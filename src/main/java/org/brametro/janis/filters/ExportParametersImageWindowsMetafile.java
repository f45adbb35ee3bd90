package org.brametro.janis.filters;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.emf.EMFGraphics2D;

/**
 * Export of an image to an enhanced Windows metafile (EMF), gzip compressed if asked (EMZ),
 * with a transparent background if asked.
 */
public class ExportParametersImageWindowsMetafile extends VectorExportParameters {

	/** Root of the property keys of the EMF exporter */
	private static final String EMF_PROPERTIES = "org.freehep.graphicsio.emf.EMFGraphics2D.";

	private boolean compressed = false;
	private boolean transparent = false;

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	@Override
	protected VectorGraphics createVectorGraphics(OutputStream out, Dimension size) {
		return new EMFGraphics2D(out, size);
	}

	@Override
	public void export(ImageExportable exportable, File file) throws IOException {
		Properties props = new UserProperties();
		// Without Transparent, the metafile has a background.
		UserProperties.setProperty(props, EMF_PROPERTIES + "Transparent", transparent);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		if (compressed) {
			// The gzip stream wraps the buffered file stream; closing it closes both.
			out = new GZIPOutputStream(out);
		}
		try {
			writeVector(exportable, out, props);
		} finally {
			// Closing writes the gzip trailer; without it the EMZ is truncated.
			out.close();
		}
	}
}
