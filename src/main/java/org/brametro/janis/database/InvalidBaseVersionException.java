package org.brametro.janis.database;

/**
 * Raised when stored data cannot be read back by this version of the program (classes or stream
 * format changed).
 */
public class InvalidBaseVersionException extends BaseException {

	/**
	 * The same value is declared by the other serializable classes in this package. Changing it
	 * makes streams written before the change unreadable.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public InvalidBaseVersionException(String message) {
		super(message);
	}

	public InvalidBaseVersionException(Throwable cause) {
		super(cause);
	}

}
