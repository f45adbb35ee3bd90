/*
 * Forwards each of the five logger calls to two loggers, first and then second, with the same
 * arguments. The calls are not guarded, so if the first logger throws, the second one never
 * receives that report.
 */
package org.brametro.janis.format;

/**
 * Sends what a filter reports to two loggers, the first one first.
 */
public class FormatFilterLoggerMulticaster implements FormatFilterLogger {

	private final FormatFilterLogger logger1;
	private final FormatFilterLogger logger2;

	/**
	 * Neither logger is checked here; both must be non-null, or every call will throw a
	 * NullPointerException.
	 */
	public FormatFilterLoggerMulticaster(FormatFilterLogger logger1, FormatFilterLogger logger2) {
		this.logger1 = logger1;
		this.logger2 = logger2;
	}

	@Override
	public void error(String message, FormatRefs formatRefs, Position position) {
		logger1.error(message, formatRefs, position);
		logger2.error(message, formatRefs, position);
	}

	@Override
	public void exception(Throwable t) {
		logger1.exception(t);
		logger2.exception(t);
	}

	@Override
	public void exception(Throwable t, FormatRefs formatRefs, Position position) {
		logger1.exception(t, formatRefs, position);
		logger2.exception(t, formatRefs, position);
	}

	@Override
	public void message(String message) {
		logger1.message(message);
		logger2.message(message);
	}

	@Override
	public void warning(String messageType, String messageDetail, FormatRefs formatRefs, Position position) {
		logger1.warning(messageType, messageDetail, formatRefs, position);
		logger2.warning(messageType, messageDetail, formatRefs, position);
	}

}
