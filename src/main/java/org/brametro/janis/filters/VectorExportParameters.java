package org.brametro.janis.filters;

import java.awt.Dimension;
import java.io.OutputStream;
import java.util.Properties;

import org.freehep.graphics2d.VectorGraphics;

/**
 * Image formats written by a FreeHEP vector graphics (the graphics of the FreeHEP graphicsio
 * format modules, built directly by the subclass).
 */
abstract class VectorExportParameters extends ImageExportParameters {

	/**
	 * @return the vector graphics of the format writing on the stream an image of the size
	 */
	protected abstract VectorGraphics createVectorGraphics(OutputStream out, Dimension size);

	/**
	 * Writes the exportable to the stream with the vector graphics of the format, set with the
	 * properties.
	 */
	protected void writeVector(ImageExportable exportable, OutputStream out, Properties properties) {
		// Properties are set before startExport, which begins the output; drawing happens between
		// startExport and endExport. The stream is left open.
		Dimension size = getOutputDimension(exportable);
		VectorGraphics g = createVectorGraphics(out, size);
		g.setProperties(properties);
		g.startExport();
		render(exportable, g, size);
		g.endExport();
	}
}
