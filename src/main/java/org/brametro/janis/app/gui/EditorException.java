package org.brametro.janis.app.gui;

import java.awt.Component;

/**
 * Raised by an editor whose entry is not valid; the focus is the field to correct.
 */
public class EditorException extends JanisGuiException {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The focus may be null, as in JanisGuiException.
	 */
	public EditorException(String message, Component focus) {
		super(message, focus);
	}
}
