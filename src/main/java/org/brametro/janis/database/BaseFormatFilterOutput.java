/*
 * Output side of a base: a format filter output with a log path, commit, rollback and close, plus
 * relative refs that override incoming references.
 */
package org.brametro.janis.database;

import java.io.File;

import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutput;

public interface BaseFormatFilterOutput extends FormatFilterOutput {
	public File getLogPath();

	public void close() throws BaseException;
	public void commit() throws BaseException;
	public void rollback() throws BaseException;

	public void setOverwriteRelativesRefs(RelativesRefs relRefs);
}
