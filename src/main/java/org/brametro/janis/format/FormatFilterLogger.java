package org.brametro.janis.format;

/**
 * Receives the problems a format filter meets while parsing, with the place in the format and in
 * the stream where they were met.
 */
public interface FormatFilterLogger {

	public void error(String message, FormatRefs formatRefs, Position position);

	/**
	 * For problems that have no place in the format or stream.
	 */
	public void exception(Throwable t);

	public void exception(Throwable t, FormatRefs formatRefs, Position position);

	public void message(String message);

	/**
	 * @param messageDetail
	 *            may be null
	 */
	public void warning(String messageType, String messageDetail, FormatRefs formatRefs, Position position);

}
