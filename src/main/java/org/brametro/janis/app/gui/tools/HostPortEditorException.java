package org.brametro.janis.app.gui.tools;

import java.awt.Component;

import org.brametro.janis.app.gui.JanisGuiException;

/**
 * The host or the port of a host and port editor is missing or wrong.
 */
public class HostPortEditorException extends JanisGuiException {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The focus component is the field holding the wrong host or port. It goes with the message to
	 * JanisGuiException.
	 */
	public HostPortEditorException(String message, Component focus) {
		super(message, focus);
	}
}
