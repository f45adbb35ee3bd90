package org.brametro.janis.connection;

import org.brametro.janis.JanisException;

/**
 * Raised when a connection cannot be opened, or when a read through an open connection fails.
 */
public class JanisConnectionException extends JanisException {

	public static final long serialVersionUID = 5350643909130537284L;

	public JanisConnectionException(String message) {
		super(message);
	}

	/**
	 * HttpConnection uses this to carry a SearchException out of a call that may only throw
	 * connection failures.
	 */
	public JanisConnectionException(Throwable cause) {
		super(cause);
	}

	public JanisConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

}
