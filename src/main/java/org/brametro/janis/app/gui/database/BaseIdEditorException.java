package org.brametro.janis.app.gui.database;

import java.awt.Component;

import org.brametro.janis.app.gui.JanisGuiException;

/**
 * An entry of a base editor is missing or wrong; the focus is the field to correct.
 */
public class BaseIdEditorException extends JanisGuiException {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * focus is the component that should get the focus so the user can correct the entry.
	 */
	public BaseIdEditorException(String message, Component focus) {
		super(message, focus);
	}

	/**
	 * Keeps the underlying error as the cause, along with the field to focus.
	 */
	public BaseIdEditorException(String message, Throwable cause, Component focus) {
		super(message, cause, focus);
	}
}
