package org.brametro.janis.app.gui.database;

import org.brametro.janis.JanisException;

/**
 * A file could not be opened; the message is meant for the user.
 */
public class OpenFileException extends JanisException {
	public static final long serialVersionUID = 5350643909130537284L;

	public OpenFileException(String message) {
		super(message);
	}

	/**
	 * The cause stays attached while the message alone is what the user sees.
	 */
	public OpenFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
