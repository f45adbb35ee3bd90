package org.brametro.janis.format.tools;

/**
 * Raised when the parameters of an import are missing or wrong.
 */
public class ImportParametersException extends Exception {

	/**
	 * Fixed value, so serialized instances stay readable across builds of this class.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public ImportParametersException(String message) {
		super(message);
	}

	public ImportParametersException(String message, Throwable cause) {
		super(message, cause);
	}

}
