package org.brametro.janis.app.gui.search;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

/**
 * Sends the criteria changes of an editor to its listeners.
 */
public class CriteriaEditorEventSender extends JanisEventSender {

	public CriteriaEditorEventSender(Object source) {
		super(source);
	}

	public void fireCriteriaChanged(SearchCriteria criteria) {
		CriteriaEditorEvent e = new CriteriaEditorEvent(source, CriteriaEditorEvent.CRITERIA_CHANGED, criteria);
		JanisListener[] copy;
		synchronized (this) {
			// Copied under the lock so listeners can be added or removed while the event is being
			// delivered.
			copy = listeners.toArray(new JanisListener[listeners.size()]);
		}
		for (JanisListener l : copy) {
			// A failing listener goes to the error handler, and the others are still notified.
			try {
				((CriteriaEditorListener) l).onCriteriaEditorEvent(e);
			} catch (Throwable t) {
				JanisErrorHandler.catchError(t);
			}
		}
	}
}
