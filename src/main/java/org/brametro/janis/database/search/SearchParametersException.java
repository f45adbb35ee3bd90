package org.brametro.janis.database.search;

/**
 * Raised when the parameters of a search are not consistent.
 */
public class SearchParametersException extends Exception {

	/**
	 * A checked exception; unlike SearchException it does not extend JanisException.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public SearchParametersException(String message) {
		super(message);
	}

	public SearchParametersException(String message, Throwable cause) {
		super(message, cause);
	}

}
