package org.brametro.janis.format.tools;

import org.brametro.janis.events.JanisListener;

/**
 * Told of the progress and the problems of an import.
 */
public interface ImportListener extends JanisListener {

	/**
	 * The listeners shown here ignore event types they do not handle.
	 */
	public void onImportEvent(ImportEvent e);

}
