package org.brametro.janis.format.tools;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.database.BaseId;
import org.brametro.janis.format.FormatId;

/**
 * Everything an {@link Import} needs: the base to import into, the inputs with their formats and
 * evaluation names, and how to log.
 */
public class ImportParameters {

	/**
	 * Holds the base, common format, evaluation name, commit interval and verbosity. Per-input
	 * values override the format and evaluation name.
	 */
	private final ImportCommonParameters common;

	/**
	 * Kept in insertion order. Index i is the input numbered i+1 in toString and in the checker.
	 */
	private final List<ImportFileParameters> files;

	private boolean monoThreaded;

	/** null: a log file in the log folder of the base; "-": the standard output */
	private String logPath;

	/** Style sheet named in the XML log; null for the default one */
	private String xslFilename;

	/** When set, used instead of a log file */
	private ImportLogger importLogger;

	public ImportParameters() {
		this.common = new ImportCommonParameters();
		this.files = new ArrayList<ImportFileParameters>();
		// Defaults: several threads, a log file in the log folder of the base, the default style
		// sheet, and no logger object.
		this.monoThreaded = false;
		this.logPath = null;
		this.xslFilename = null;
		this.importLogger = null;
	}

	public void addFile(ImportFileParameters fileParameters) {
		files.add(fileParameters);
	}

	public int getFilesCount() {
		return files.size();
	}

	/**
	 * i is zero-based. An index outside 0 to count-1 throws IndexOutOfBoundsException.
	 */
	public ImportFileParameters getFileParameters(int i) {
		return files.get(i);
	}

	/**
	 * @return the format of the input i, or the common format if it has none
	 */
	public FormatId getFormat(int i) {
		// Per-input value first, common one second. Both may be null, so callers can still get
		// null.
		FormatId result = files.get(i).getFormat();
		return result != null ? result : common.getFormat();
	}

	/**
	 * @return the evaluation name of the input i, or the common name if it has none
	 */
	public String getEvaluationLongName(int i) {
		String result = files.get(i).getEvaluationLongName();
		return result != null ? result : common.getEvaluationLongName();
	}

	public BaseId getBaseId() {
		return common.getBaseId();
	}

	public void setBaseId(BaseId baseId) {
		common.setBaseId(baseId);
	}

	public void setCommonFormat(FormatId format) {
		common.setFormat(format);
	}

	/**
	 * Common name used by every input that has none of its own.
	 */
	public void setCommonEvaluationsName(String evaluationLongName) {
		common.setEvaluationLongName(evaluationLongName);
	}

	/**
	 * @return the number of inputs after which the base is committed; 0 or less: only at the end
	 */
	public int getCommitEvery() {
		return common.getCommitEvery();
	}

	public void setCommitEvery(int commitEvery) {
		common.setCommitEvery(commitEvery);
	}

	public boolean isVerbose() {
		return common.isVerbose();
	}

	public void setVerbose(boolean verbose) {
		common.setVerbose(verbose);
	}

	public boolean isMonoThreaded() {
		return monoThreaded;
	}

	public void setMonoThreaded(boolean monoThreaded) {
		this.monoThreaded = monoThreaded;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public String getXslFilename() {
		return xslFilename;
	}

	public void setXslFilename(String xslFilename) {
		this.xslFilename = xslFilename;
	}

	public ImportLogger getImportLogger() {
		return importLogger;
	}

	public void setImportLogger(ImportLogger importLogger) {
		this.importLogger = importLogger;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Import parameters :\n");
		sb.append(common.toString());
		sb.append("  monoThreaded=").append(monoThreaded).append('\n');
		sb.append("  logPath=").append(logPath).append('\n');
		for (int i = 0; i < files.size(); i++) {
			sb.append("File ").append(i + 1).append(" : ").append(files.get(i)).append('\n');
		}
		return sb.toString();
	}

}
