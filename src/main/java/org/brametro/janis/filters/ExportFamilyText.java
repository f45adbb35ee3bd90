/*
 * Offers three text formats: plain text, RTF and HTML. buildDefaultParameters gives every format a
 * TextParameters holding its code, with no options panel. Its export picks the save method of the
 * exportable from that code.
 */
package org.brametro.janis.filters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The text formats: plain text, RTF, HTML.
 */
public class ExportFamilyText extends ExportFamily {

	/**
	 * Writes the text in one of the formats of the exportable.
	 */
	private static class TextParameters extends ExportParameters<TextExportable> {
		/**
		 * The format code: "rtf" and "html" select their own save methods, and any other code,
		 * "txt" among them, gives plain text.
		 */
		private final String code;

		TextParameters(String code) {
			this.code = code;
		}

		@Override
		public void export(TextExportable exportable, File file) throws IOException {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				if ("rtf".equals(code)) {
					exportable.saveRTF(out);
				} else if ("html".equals(code)) {
					exportable.saveHtml(out);
				} else {
					exportable.savePlainText(out);
				}
			} finally {
				out.close();
			}
		}
	}

	public ExportFamilyText() {
		super(TextExportable.class);
		addFormat(new Format("txt", "Plain text", "txt"));
		addFormat(new Format("rtf", "Rich text format", "rtf"));
		addFormat(new Format("html", "HTML", "html", "htm"));
	}

	@Override
	public ExportParameters<?> buildDefaultParameters(Format format) {
		return new TextParameters(format.getCode());
	}
}
