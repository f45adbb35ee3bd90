package org.brametro.janis.app.gui.viewer.common;

import org.brametro.janis.events.JanisListener;

/**
 * Listener of an {@link XAxisChooser}.
 */
public interface XAxisListener extends JanisListener {

	/**
	 * The user chose another variable; the event message is the new variable.
	 */
	public void onXAxisChanged(XAxisEvent e);
}
