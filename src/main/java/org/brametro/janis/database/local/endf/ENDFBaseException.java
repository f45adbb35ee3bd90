package org.brametro.janis.database.local.endf;

import org.brametro.janis.database.local.LocalBaseException;

/**
 * A fault met while reading or writing the ENDF part of a local base.
 */
public class ENDFBaseException extends LocalBaseException {
	/**
	 * This value is shared with other classes of the package; Java checks it per class name, so
	 * the classes are not confused.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public ENDFBaseException(String message) {
		super(message);
	}

	public ENDFBaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ENDFBaseException(Throwable cause) {
		super(cause);
	}
}
