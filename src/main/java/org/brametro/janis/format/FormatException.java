package org.brametro.janis.format;

/**
 * Error found in a formatted file: a type of message (what is wrong) and an optional detail (the
 * faulty value).
 */
public class FormatException extends Exception {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The type is kept apart so messages can be grouped by it.
	 */
	private final String messageType;
	private final String messageDetail;

	public FormatException(String messageType) {
		this(messageType, null, null);
	}

	public FormatException(String messageType, String messageDetail) {
		this(messageType, messageDetail, null);
	}

	public FormatException(String messageType, String messageDetail, Throwable cause) {
		// Example: ("Bad value", "1.2e") gives "Bad value : [1.2e]"; without a detail the message
		// is the type alone.
		super(messageDetail == null ? messageType : messageType + " : [" + messageDetail + "]", cause);
		this.messageType = messageType;
		this.messageDetail = messageDetail;
	}

	public String getMessageType() {
		return messageType;
	}

	/**
	 * @return the detail, or null if there is none
	 */
	public String getMessageDetail() {
		return messageDetail;
	}

}
