package org.brametro.janis.app.gui.database.jdbc;

import java.awt.Component;

import org.brametro.janis.app.gui.JanisGuiException;

/**
 * An entry of the JDBC connection editor is missing or wrong.
 */
public class JDBCConnectionPropertiesEditorException extends JanisGuiException {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * focus is the entry the user must correct, passed on with the message.
	 */
	public JDBCConnectionPropertiesEditorException(String message, Component focus) {
		super(message, focus);
	}
}
