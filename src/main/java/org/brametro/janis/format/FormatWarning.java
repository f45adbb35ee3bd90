package org.brametro.janis.format;

import java.io.Serializable;

/**
 * A warning met while decoding a field: a type of message and an optional detail.
 */
public class FormatWarning implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final String messageType;
	private final String messageDetail;

	/**
	 * The detail may be null; toString then prints the type alone.
	 */
	public FormatWarning(String messageType, String messageDetail) {
		this.messageType = messageType;
		this.messageDetail = messageDetail;
	}

	public String getMessageType() {
		return messageType;
	}

	/**
	 * @return the detail, or null
	 */
	public String getMessageDetail() {
		return messageDetail;
	}

	@Override
	public String toString() {
		// With a detail the type comes first and the detail follows in brackets, e.g. type "X" and
		// detail "y" give "X [y]".
		return messageDetail == null ? messageType : messageType + " [" + messageDetail + "]";
	}

}
