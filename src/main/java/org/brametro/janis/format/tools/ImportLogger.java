package org.brametro.janis.format.tools;

import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterStatistics;

/**
 * Keeps the problems and the counts of an import (in a log file); closed at the end of the
 * import.
 */
public interface ImportLogger extends FormatFilterLogger, FormatFilterStatistics {

	public void close();

}
