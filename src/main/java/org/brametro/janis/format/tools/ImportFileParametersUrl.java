/*
 * Holds a URL as one import input; accept sends it to the visitor's URL case, and the listing
 * shows the URL's text form.
 */
package org.brametro.janis.format.tools;

import java.io.IOException;
import java.net.URL;

/**
 * A URL whose content is imported.
 */
public class ImportFileParametersUrl extends ImportFileParameters {

	private final URL url;

	public ImportFileParametersUrl(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	@Override
	public void accept(ImportFileParametersVisitor visitor) throws IOException {
		visitor.visitImportFileParametersUrl(this);
	}

	@Override
	protected String getSourceLabel() {
		return "url=" + url;
	}

}
