package org.brametro.janis.database;

import org.brametro.janis.db.JanisId;

/**
 * Raised when a text does not code any known id of a level.
 */
public class UnknownJanisIdException extends Exception {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Stored as given by either constructor, so handlers can tell which level of id failed to
	 * decode.
	 */
	private final JanisId.Level level;

	public UnknownJanisIdException(JanisId.Level level, String message) {
		super(message);
		this.level = level;
	}

	public UnknownJanisIdException(JanisId.Level level, String message, Throwable cause) {
		super(message, cause);
		this.level = level;
	}

	/**
	 * @return the level of the id that could not be decoded
	 */
	public JanisId.Level getLevel() {
		return level;
	}

}
