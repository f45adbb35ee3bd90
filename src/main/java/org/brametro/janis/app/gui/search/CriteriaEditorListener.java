package org.brametro.janis.app.gui.search;

import org.brametro.janis.events.JanisListener;

/**
 * Listener of the changes of a criteria editor's entry.
 */
public interface CriteriaEditorListener extends JanisListener {

	/**
	 * Called once per change. A throw here does not stop the other listeners.
	 */
	public void onCriteriaEditorEvent(CriteriaEditorEvent e);
}
