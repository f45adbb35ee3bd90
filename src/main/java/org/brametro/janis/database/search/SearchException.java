package org.brametro.janis.database.search;

import org.brametro.janis.JanisException;

/**
 * Raised when a search cannot be run or its results cannot be read.
 */
public class SearchException extends JanisException {

	/**
	 * Kept fixed so serialized exceptions still read after the class changes.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public SearchException(String message) {
		super(message);
	}

	public SearchException(Throwable cause) {
		super(cause);
	}

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}

}
