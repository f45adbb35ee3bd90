package org.brametro.janis.format;

import java.util.ArrayList;

/**
 * The warnings met while decoding a field, in the order they were met.
 */
public class FormatWarnings extends ArrayList<FormatWarning> {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Appends to the end, so the met order is kept; duplicates are kept too.
	 */
	public void addWarning(String messageType, String messageDetail) {
		add(new FormatWarning(messageType, messageDetail));
	}

}
