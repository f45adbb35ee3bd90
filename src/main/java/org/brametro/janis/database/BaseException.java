/*
 * Exception for failures inside a base; the connection classes wrap it in
 * JanisConnectionException.
 */
package org.brametro.janis.database;

import org.brametro.janis.JanisException;

public class BaseException extends JanisException {

	public final static long serialVersionUID = 5350643909130537284L;


	public BaseException(String message) {
		super(message);
	}
	public BaseException(String message, Throwable cause) {
		super(cause);
	}
	public BaseException(Throwable cause) {
		super(cause);
	}

}
