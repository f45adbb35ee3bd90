package org.brametro.janis.app.gui;

import java.awt.Component;

import org.brametro.janis.JanisException;

/**
 * Exception raised by a GUI component on an invalid user entry: the message is meant for the user
 * and the focus is the component to correct (may be null).
 */
public class JanisGuiException extends JanisException {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * May be null when no single component holds the wrong entry.
	 */
	private final Component focus;

	public JanisGuiException(String message, Component focus) {
		super(message);
		this.focus = focus;
	}

	/**
	 * The cause is kept for the error report; the message stays the one meant for the user.
	 */
	public JanisGuiException(String message, Throwable cause, Component focus) {
		super(message, cause);
		this.focus = focus;
	}

	/**
	 * @return the component holding the wrong entry, or null
	 */
	public Component getFocus() {
		return focus;
	}
}
