package org.brametro.janis.filters;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Something exported as a text (plain, RTF or HTML).
 */
public interface TextExportable extends Exportable {

	/**
	 * Each method writes the whole text to the stream in its own format.
	 */
	public void savePlainText(OutputStream out) throws IOException;

	public void saveRTF(OutputStream out) throws IOException;

	public void saveHtml(OutputStream out) throws IOException;
}
