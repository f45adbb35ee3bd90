package org.brametro.janis.format;

import java.io.IOException;

/**
 * Parses a stream of its format and hands what it reads to an output.
 * 
 * @param <T>
 *            the stream it reads
 */
public abstract class FormatFilter<T extends FormatInputStream> {

	private final T formatInputStream;

	/**
	 * The stream is fixed for the life of the filter.
	 */
	protected FormatFilter(T formatInputStream) {
		this.formatInputStream = formatInputStream;
	}

	public T getFormatInputStream() {
		return formatInputStream;
	}

	/**
	 * Parses the whole stream.
	 * 
	 * @param notification
	 *            may be null
	 */
	public abstract void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics,
			FormatFilterNotification notification) throws IOException, FormatFilterOutputException;

	/**
	 * Asks a running parse (from another thread) to stop as soon as it can.
	 */
	public abstract void stopImport();

}
