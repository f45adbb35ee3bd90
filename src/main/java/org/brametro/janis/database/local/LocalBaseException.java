package org.brametro.janis.database.local;

import org.brametro.janis.database.BaseException;

/**
 * Error of a local base (SQL, files of the base).
 */
public class LocalBaseException extends BaseException {

	public static final long serialVersionUID = 5350643909130537284L;

	public LocalBaseException(String message) {
		super(message);
	}

	/**
	 * Keeps the given message as is and attaches the cause afterwards through initCause.
	 */
	public LocalBaseException(String message, Throwable cause) {
		super(message);
		initCause(cause);
	}

	public LocalBaseException(Throwable cause) {
		super(cause);
	}

}
