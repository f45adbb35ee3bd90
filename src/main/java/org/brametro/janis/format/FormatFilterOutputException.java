package org.brametro.janis.format;

/**
 * Raised by an output that cannot store what a format filter hands it.
 */
public class FormatFilterOutputException extends Exception {

	public static final long serialVersionUID = 5350643909130537284L;

	/** The place in the format of the faulty record, or null */
	private final FormatRefs formatRefs;

	public FormatFilterOutputException(String message) {
		super(message);
		this.formatRefs = null;
	}

	public FormatFilterOutputException(Throwable cause) {
		super(cause);
		this.formatRefs = null;
	}

	public FormatFilterOutputException(String message, Throwable cause) {
		super(message, cause);
		this.formatRefs = null;
	}

	/**
	 * Only this constructor keeps the refs; the message gets them appended, as "message (refs)".
	 */
	public FormatFilterOutputException(String message, FormatRefs formatRefs) {
		super(formatRefs == null ? message : message + " (" + formatRefs + ")");
		this.formatRefs = formatRefs;
	}

}
