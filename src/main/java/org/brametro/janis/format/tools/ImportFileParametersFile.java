package org.brametro.janis.format.tools;

import java.io.File;
import java.io.IOException;

/**
 * A file (or a directory, whose files are all imported) to import.
 */
public class ImportFileParametersFile extends ImportFileParameters {

	private final File file;

	public ImportFileParametersFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public void accept(ImportFileParametersVisitor visitor) throws IOException {
		visitor.visitImportFileParametersFile(this);
	}

	@Override
	protected String getSourceLabel() {
		// getPath gives the path as it was given, relative or absolute, not resolved.
		return "file=" + file.getPath();
	}

}
