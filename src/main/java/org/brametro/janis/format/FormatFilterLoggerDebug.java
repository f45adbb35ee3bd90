/*
 * Implements both the problem logger and the statistics receiver by turning each call into one
 * log4j debug line, tagged ERROR, EXCEPTION, WARNING, EXTREMA, STATISTIC or SUM, with the format
 * refs and stream position where the call gives them. It keeps no counts or state of its own, so
 * sums and extrema are only written out, never totalled.
 */
package org.brametro.janis.format;

import org.apache.log4j.Logger;

/**
 * Sends what a filter reports to the debug log; used when data are parsed again from a base,
 * where problems were already reported at import.
 */
public class FormatFilterLoggerDebug implements FormatFilterLogger, FormatFilterStatistics {

	private static final Logger logger = Logger.getLogger(FormatFilterLoggerDebug.class);

	@Override
	public void error(String message, FormatRefs formatRefs, Position position) {
		// The check skips building the concatenated text when debug output is off; the two
		// unguarded calls pass a fixed or ready string instead.
		if (logger.isDebugEnabled()) {
			logger.debug("ERROR " + message + " @(" + formatRefs + ") @(" + position + ")");
		}
	}

	@Override
	public void exception(Throwable t) {
		logger.debug("EXCEPTION", t);
	}

	@Override
	public void exception(Throwable t, FormatRefs formatRefs, Position position) {
		if (logger.isDebugEnabled()) {
			logger.debug("EXCEPTION @(" + formatRefs + ") @(" + position + ")", t);
		}
	}

	@Override
	public void message(String message) {
		logger.debug(message);
	}

	@Override
	public void warning(String messageType, String messageDetail, FormatRefs formatRefs, Position position) {
		if (logger.isDebugEnabled()) {
			// A null detail leaves out the brackets, so warning("X", null, r, p) logs "WARNING X
			// @(r) @(p)".
			logger.debug("WARNING " + messageType + (messageDetail == null ? "" : " [" + messageDetail + "]") + " @("
					+ formatRefs + ") @(" + position + ")");
		}
	}

	@Override
	public void extrema(String key, double value, FormatRefs formatRefs) {
		if (logger.isDebugEnabled()) {
			logger.debug("EXTREMA " + key + "=" + value + " @(" + formatRefs + ")");
		}
	}

	@Override
	public void statistic(String keyType, String keyDetail, FormatRefs formatRefs) {
		if (logger.isDebugEnabled()) {
			logger.debug("STATISTIC " + keyType + " : " + keyDetail + " @(" + formatRefs + ")");
		}
	}

	@Override
	public void sum(String key, int nb) {
		if (logger.isDebugEnabled()) {
			logger.debug("SUM " + key + " += " + nb);
		}
	}

}
