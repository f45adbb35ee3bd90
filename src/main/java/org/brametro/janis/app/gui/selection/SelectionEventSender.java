package org.brametro.janis.app.gui.selection;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

/**
 * Sends the {@link SelectionEvent}s of a selection component to its {@link SelectionListener}s.
 */
public class SelectionEventSender extends JanisEventSender {

	public SelectionEventSender(Object source) {
		super(source);
	}

	public void fireSelectedDatasChanged(AbsoluteRefsProducerBitsSet newSelection) {
		// source and listeners come from JanisEventSender.
		fireEvent(new SelectionEvent(source, SelectionEvent.SELECTED_DATAS_CHANGED, newSelection));
	}

	public void fireDoubleClick(AbsoluteRefsProducerBitsSet clicked) {
		fireEvent(new SelectionEvent(source, SelectionEvent.DOUBLE_CLICK, clicked));
	}

	public void fireDatasAdded(AbsoluteRefsProducerBitsSet added) {
		fireEvent(new SelectionEvent(source, SelectionEvent.DATAS_ADDED, added));
	}

	private void fireEvent(SelectionEvent e) {
		// A copy is walked, so a listener may add or remove listeners while it is called.
		JanisListener[] copy;
		// The snapshot is taken while holding this sender's lock.
		synchronized (this) {
			copy = listeners.toArray(new JanisListener[listeners.size()]);
		}
		for (JanisListener listener : copy) {
			// Each listener has its own try, so one that throws is reported and the rest still get
			// the event. A registered listener that is not a SelectionListener fails the cast and
			// is reported the same way.
			try {
				((SelectionListener) listener).onSelectionEvent(e);
			} catch (Throwable t) {
				JanisErrorHandler.catchError(t);
			}
		}
	}
}
