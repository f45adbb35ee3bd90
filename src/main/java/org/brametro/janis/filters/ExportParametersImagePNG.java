/*
 * Renders the exportable into an ARGB image of the output size and writes it with the first PNG
 * writer that ImageIO finds. Where that writer supports compression, the compression level becomes
 * an explicit compression quality. The transparent background is kept, because the image is not
 * filled before rendering.
 */
package org.brametro.janis.filters;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Export of an image to PNG, with a compression level (0 none to 9 most).
 */
public class ExportParametersImagePNG extends ImageExportParameters {

	private int compressionLevel = 6;

	/**
	 * Out-of-range levels are clamped: 12 becomes 9 and -3 becomes 0.
	 */
	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = Math.max(0, Math.min(9, compressionLevel));
	}

	@Override
	public void export(ImageExportable exportable, File file) throws IOException {
		Dimension size = getOutputDimension(exportable);
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			render(exportable, g, size);
		} finally {
			g.dispose();
		}
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("png");
		if (!writers.hasNext()) {
			throw new IOException("No PNG writer");
		}
		ImageWriter writer = writers.next();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		if (out == null) {
			throw new IOException("Cannot write " + file);
		}
		try {
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			// If the writer cannot compress, the default parameters are used and the level has no
			// effect.
			if (param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				// Quality runs from 1.0 at level 0 down to 0.0 at level 9; the default level 6
				// gives 1 - 6/9 = 0.333.
				param.setCompressionQuality(1.0f - compressionLevel / 9.0f);
			}
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			// The writer is disposed and the stream closed even when writing fails.
			writer.dispose();
			out.close();
		}
	}
}
