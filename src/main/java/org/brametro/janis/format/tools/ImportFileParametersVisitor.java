package org.brametro.janis.format.tools;

import java.io.IOException;

/**
 * Visitor of the kinds of input of an import.
 */
public interface ImportFileParametersVisitor {

	/**
	 * One method per kind of input. A new kind needs a method here and in every visitor.
	 */
	public void visitImportFileParametersFile(ImportFileParametersFile ifpFile) throws IOException;

	public void visitImportFileParametersStream(ImportFileParametersStream ifpStream) throws IOException;

	public void visitImportFileParametersUrl(ImportFileParametersUrl ifpUrl) throws IOException;

}
