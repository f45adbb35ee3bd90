/*
 * Holds an open stream as one import input; accept hands it to the visitor's stream case, which
 * decides how it is read.
 */
package org.brametro.janis.format.tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * An open stream to import; the import closes it.
 */
public class ImportFileParametersStream extends ImportFileParameters {

	private final InputStream inputStream;

	public ImportFileParametersStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public void accept(ImportFileParametersVisitor visitor) throws IOException {
		visitor.visitImportFileParametersStream(this);
	}

	@Override
	protected String getSourceLabel() {
		// A stream has no path or address, so the listing shows this fixed label.
		return "stream";
	}

}
