package org.brametro.janis.app.gui.connection;

import java.awt.Component;

import org.brametro.janis.app.gui.JanisGuiException;
import org.brametro.janis.app.gui.database.BaseIdEditorException;

/**
 * An entry of a connection editor is missing or wrong; the focus is the field to correct.
 */
public class ConnectionIdEditorException extends JanisGuiException {
	public static final long serialVersionUID = 5350643909130537284L;

	public ConnectionIdEditorException(String message, Component focus) {
		super(message, focus);
	}

	public ConnectionIdEditorException(String message, Throwable cause, Component focus) {
		super(message, cause, focus);
	}

	/**
	 * The entry of a base editor used as connection editor is wrong: same message and focus.
	 */
	public ConnectionIdEditorException(BaseIdEditorException e) {
		// The base editor exception becomes the cause, and its message and focus are reused, so
		// the same field is pointed out to the user.
		super(e.getMessage(), e, e.getFocus());
	}
}
