package org.brametro.janis.app.gui.selection;

import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.events.JanisEvent;

/**
 * Event of a {@link SelectionComponent}; the message is the set of refs (with their producer bits)
 * the event is about.
 */
public class SelectionEvent extends JanisEvent {
	public static final long serialVersionUID = 5350643909130537284L;

	/** the selected datas changed; the refs are the new selection */
	public static final int SELECTED_DATAS_CHANGED = 1;

	/** a data was double clicked */
	public static final int DOUBLE_CLICK = 2;

	/** datas were added to the component */
	public static final int DATAS_ADDED = 4;

	public SelectionEvent(Object source, int type, AbsoluteRefsProducerBitsSet refsSet) {
		super(source, type, refsSet);
	}

	public AbsoluteRefsProducerBitsSet getRefsSet() {
		// The message must be the set given to the constructor; anything else makes this cast
		// throw.
		return (AbsoluteRefsProducerBitsSet) getMessage();
	}
}
