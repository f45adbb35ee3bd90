package org.brametro.janis.filters;

/**
 * The image formats: PNG, PDF, PostScript, enhanced metafile, JPEG, GIF, BMP.
 */
public class ExportFamilyImage extends ExportFamily {

	public ExportFamilyImage() {
		super(ImageExportable.class);
		// The order of these calls is the order offered.
		addFormat(new Format("png", "PNG image", "png"));
		addFormat(new Format("pdf", "PDF document", "pdf"));
		addFormat(new Format("ps", "PostScript", "ps", "eps"));
		// Compressed metafiles take the second extension.
		addFormat(new Format("emf", "Windows enhanced metafile", "emf", "emz"));
		addFormat(new Format("jpg", "JPEG image", "jpg", "jpeg"));
		addFormat(new Format("gif", "GIF image", "gif"));
		addFormat(new Format("bmp", "BMP image", "bmp"));
	}

	/**
	 * @return null: every image format has its options panel
	 */
	@Override
	public ExportParameters<?> buildDefaultParameters(Format format) {
		// A panel must supply the options, whatever the format.
		return null;
	}
}
