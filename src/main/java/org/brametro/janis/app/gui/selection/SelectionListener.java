package org.brametro.janis.app.gui.selection;

import org.brametro.janis.events.JanisListener;

/**
 * Listener of a {@link SelectionComponent}: selection changes, double clicks and added datas.
 */
public interface SelectionListener extends JanisListener {

	/**
	 * Receives all three kinds of SelectionEvent.
	 */
	public void onSelectionEvent(SelectionEvent e);
}
