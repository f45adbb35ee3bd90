/*
 * BaseException subtype for failures of the file-system base; the two-argument form passes the
 * IOException on to BaseException with the message.
 */
package org.brametro.janis.database.serialized;

import java.io.IOException;

import org.brametro.janis.database.BaseException;

public class SerializedBaseException extends BaseException {
	public static final long serialVersionUID = 5350643909130537284L;

	public SerializedBaseException(String msg) {
		super(msg);
	}

	public SerializedBaseException(String msg, IOException e) {
		super(msg, e);
	}
}
