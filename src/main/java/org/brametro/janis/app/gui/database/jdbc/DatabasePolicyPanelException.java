package org.brametro.janis.app.gui.database.jdbc;

import java.awt.Component;

import org.brametro.janis.app.gui.JanisGuiException;

/**
 * An entry of a database policy panel is missing or wrong.
 */
public class DatabasePolicyPanelException extends JanisGuiException {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * focus is the entry at fault, passed on together with the message.
	 */
	public DatabasePolicyPanelException(String message, Component focus) {
		super(message, focus);
	}
}
