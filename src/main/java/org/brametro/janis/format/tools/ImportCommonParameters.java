/*
 * Mutable holder for import settings: format, base id, verbosity, commit interval and evaluation
 * name. By default verbose is on, commitEvery is -1, and the other fields are null.
 */
package org.brametro.janis.format.tools;

import org.brametro.janis.database.BaseId;
import org.brametro.janis.format.FormatId;

public class ImportCommonParameters {

	private FormatId format;
	
	private BaseId baseId;

	private boolean verbose;

	private int commitEvery;
	
	private String evaluationLongName;

	
	public ImportCommonParameters() {
		this.format = null;
		this.baseId = null;
		this.evaluationLongName = null;
		this.verbose = true;
		this.commitEvery = -1;
	}

	public BaseId getBaseId() {
		return baseId;
	}

	public int getCommitEvery() {
		return commitEvery;
	}

	public String getEvaluationLongName() {
		return evaluationLongName;
	}

	public FormatId getFormat() {
		return format;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setBaseId(BaseId newBaseId) {
		this.baseId = newBaseId;
	}

	public void setCommitEvery(int newCommitEvery) {
		commitEvery = newCommitEvery;
	}

	public void setEvaluationLongName(String newEvaluationLongName) {
		evaluationLongName = newEvaluationLongName;
	}

	public void setFormat(FormatId newFormat) {
		format = newFormat;
	}

	public void setVerbose(boolean newVerbose) {
		verbose = newVerbose;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Common :\n");
		buffer.append("  baseId="+baseId+"\n");
		buffer.append("  format="+format+"\n");
		buffer.append("  evaluationLongName="+evaluationLongName+"\n");
		return buffer.toString();
	}
}
