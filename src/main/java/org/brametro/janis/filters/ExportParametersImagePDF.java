/*
 * Builds a one-page PDF whose page is exactly the output size, with zero margins. The exportable
 * is rendered through a Graphics2D into a PDF template of that same size, and the template is
 * placed at the page origin. A DocumentException from the PDF library is rethrown as an
 * IOException with its message.
 */
package org.brametro.janis.filters;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Export of an image to a one page PDF of the target size (the paper size), texts written with
 * embedded system fonts or drawn as shapes.
 */
public class ExportParametersImagePDF extends ImageExportParameters {

	private String orientation = "Portrait";
	/**
	 * When true, text is drawn as outlines, so the PDF needs no fonts; when false, fonts are
	 * mapped through UnicodeFontMapper.
	 */
	private boolean drawShapes = false;

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setDrawShapes(boolean drawShapes) {
		this.drawShapes = drawShapes;
	}

	@Override
	public void export(ImageExportable exportable, File file) throws IOException {
		Dimension size = getOutputDimension(exportable);
		// With no margins, the template added at 0,0 in the direct content covers the whole page.
		Document document = new Document(new Rectangle(size.width, size.height), 0, 0, 0, 0);
		OutputStream out = new FileOutputStream(file);
		try {
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			PdfTemplate template = cb.createTemplate(size.width, size.height);
			Graphics2D g = drawShapes ? template.createGraphicsShapes(size.width, size.height)
					: template.createGraphics(size.width, size.height, new UnicodeFontMapper());
			try {
				render(exportable, g, size);
			} finally {
				g.dispose();
			}
			cb.addTemplate(template, 0, 0);
			// Closing the document finishes the PDF in the stream, so it must come before the
			// stream is closed in the finally block.
			document.close();
		} catch (DocumentException e) {
			throw new IOException("Cannot write PDF " + file + " : " + e.getMessage(), e);
		} finally {
			out.close();
		}
	}
}
