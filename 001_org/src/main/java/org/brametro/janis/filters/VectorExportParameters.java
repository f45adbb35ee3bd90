package org.brametro.janis.filters;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.export.ExportFileType;
import org.freehep.graphicsio.exportchooser.AbstractExportFileType;

/**
 * Image formats written by the FreeHEP vector graphics exporters registered for an extension
 * (the exporters of the FreeHEP graphicsio format modules).
 */
abstract class VectorExportParameters extends ImageExportParameters {

	/**
	 * Writes the exportable to the stream with the exporter of the extension and the
	 * properties of the exporter.
	 *
	 * @throws IOException if no exporter is available for the extension
	 */
	protected void writeVector(ImageExportable exportable, OutputStream out, String extension, Properties properties)
			throws IOException {
		List<ExportFileType> types = ExportFileType.getExportFileTypes(extension);
		AbstractExportFileType type = null;
		for (ExportFileType t : types) {
			if (t instanceof AbstractExportFileType) {
				type = (AbstractExportFileType) t;
				break;
			}
		}
		if (type == null) {
			throw new IOException("No exporter available for the format [" + extension + "]");
		}
		Dimension size = getOutputDimension(exportable);
		VectorGraphics g = type.getGraphics(out, size);
		g.setProperties(properties);
		g.startExport();
		render(exportable, g, size);
		g.endExport();
	}
}
