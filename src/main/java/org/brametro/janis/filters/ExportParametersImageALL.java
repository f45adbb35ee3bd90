package org.brametro.janis.filters;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Export of an image to the raster formats of the JDK (JPEG, GIF, BMP...), the format being
 * the extension of the file.
 */
public class ExportParametersImageALL extends ImageExportParameters {

	private String filename = "";

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public void export(ImageExportable exportable, File file) throws IOException {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			throw new IOException("No image format (extension) in " + file);
		}
		// The format is the lowercased extension: photo.JPEG gives jpeg, which is then turned into
		// jpg.
		String format = name.substring(dot + 1).toLowerCase();
		if ("jpeg".equals(format)) {
			format = "jpg";
		}
		Dimension size = getOutputDimension(exportable);
		// no alpha: the JPEG and BMP writers refuse it
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			// The RGB image starts black, so it is painted white first; areas the render leaves
			// untouched stay white.
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, size.width, size.height);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			render(exportable, g, size);
		} finally {
			g.dispose();
		}
		// ImageIO returns false, not an exception, when no writer handles the format.
		if (!ImageIO.write(image, format, file)) {
			throw new IOException("No image writer for format [" + format + "]");
		}
	}
}
