package org.brametro.janis.format.tools;

import org.brametro.janis.format.FormatId;

/**
 * One input of an import, with its own format and evaluation name when they differ from the
 * common ones (null means the common one).
 */
public abstract class ImportFileParameters {

	private FormatId format;

	private String evaluationLongName;

	/**
	 * Both start null, so each input follows the common settings unless set.
	 */
	protected ImportFileParameters() {
		this.format = null;
		this.evaluationLongName = null;
	}

	/**
	 * Calls the visitor method that matches the concrete kind of input.
	 */
	public abstract void accept(ImportFileParametersVisitor visitor) throws java.io.IOException;

	/**
	 * @return the format of this input, or null to use the common format
	 */
	public FormatId getFormat() {
		return format;
	}

	public void setFormat(FormatId format) {
		this.format = format;
	}

	/**
	 * @return the evaluation name of this input, or null to use the common name
	 */
	public String getEvaluationLongName() {
		return evaluationLongName;
	}

	public void setEvaluationLongName(String evaluationLongName) {
		this.evaluationLongName = evaluationLongName;
	}

	/**
	 * @return the text that names the input in the parameters listing
	 */
	protected abstract String getSourceLabel();

	@Override
	public String toString() {
		// Label first, then only the settings given, e.g. "stream format=..." when only the format
		// is set.
		StringBuilder sb = new StringBuilder(getSourceLabel());
		if (format != null) {
			sb.append(" format=").append(format);
		}
		if (evaluationLongName != null) {
			sb.append(" evaluationLongName=").append(evaluationLongName);
		}
		return sb.toString();
	}

}
