/*
 * Validates import parameters before an import runs, gathering every problem instead of stopping
 * at the first: a missing base, no inputs, missing or unreadable files, and a missing format or
 * evaluation name for each input. Formats and names are resolved through ImportParameters, so a
 * common value covers any input that sets none.
 */
package org.brametro.janis.format.tools;

import java.io.File;

import org.brametro.janis.format.FormatId;

/**
 * Checks the parameters of an import before it starts.
 */
public class ImportParametersChecker {

	/**
	 * @return the problems found, one per line, or null if there are none
	 */
	public String check(ImportParameters parameters) {
		StringBuilder problems = new StringBuilder();
		if (parameters.getBaseId() == null) {
			problems.append("No base to import into\n");
		}
		if (parameters.getFilesCount() == 0) {
			problems.append("No file to import\n");
		}
		for (int i = 0; i < parameters.getFilesCount(); i++) {
			ImportFileParameters fileParameters = parameters.getFileParameters(i);
			// Files are labelled by their path; streams and URLs keep the 1-based number, so the
			// third input reads "File 3".
			String label = "File " + (i + 1);
			if (fileParameters instanceof ImportFileParametersFile) {
				File file = ((ImportFileParametersFile) fileParameters).getFile();
				label = file.getPath();
				if (!file.exists()) {
					problems.append(label).append(" : not found\n");
				} else if (!file.canRead()) {
					problems.append(label).append(" : cannot be read\n");
				}
			}
			FormatId format = parameters.getFormat(i);
			if (format == null) {
				problems.append(label).append(" : no format\n");
			} else if (format.needEvaluation()) {
				String evaluation = parameters.getEvaluationLongName(i);
				// Blank names count as missing: "  " trims to length 0.
				if (evaluation == null || evaluation.trim().length() == 0) {
					problems.append(label).append(" : the format ").append(format.code())
							.append(" needs an evaluation name\n");
				}
			}
		}
		return problems.length() == 0 ? null : problems.toString();
	}

}
