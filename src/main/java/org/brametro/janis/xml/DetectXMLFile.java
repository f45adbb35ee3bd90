/*
 * Guesses from its first two UTF-8 lines whether a file holds a saved renderer state, without
 * parsing it as XML.
 */
package org.brametro.janis.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;

/**
 * Utility class for detection of some XML file content.
 * 
 */

public class DetectXMLFile {

	private DetectXMLFile() {
	}

	public static boolean isRendererStateXMLFile(File f) throws IOException {

		LineNumberReader lnr = null;

		try {
			lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(f),
			                                                 Charset.forName("UTF-8")));
			int nbLines = 0;
			String[] firstLines = new String[2];
			for (int i = 0; i < firstLines.length; i++) {
				firstLines[i] = lnr.readLine();
				if (firstLines[i] == null) {
					break;
				}
				nbLines++;
			}

			// Each regex must match a whole line, so leading blanks fail. The result is true for
			// an XML declaration followed by a <renderer...> line, or for <renderer...> on the
			// first line; an empty file gives false.
			return (nbLines >= 2 && firstLines[0].matches("<\\?xml.*\\?>.*") && firstLines
					[1].matches("<renderer.*>.*")) || (nbLines >= 1 && firstLines[0].matches(
					"<renderer.*>.*"));
		} finally {
			if (lnr != null) {
				lnr.close();
			}
		}
	}
}
