package org.brametro.janis.app.gui.search;

import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.events.JanisEvent;

/**
 * The entry of a criteria editor (the source) changed; the message is the criterion it gives now.
 */
public class CriteriaEditorEvent extends JanisEvent {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The only event type defined here.
	 */
	public static final int CRITERIA_CHANGED = 1;

	public CriteriaEditorEvent(Object source, int type, SearchCriteria criteria) {
		super(source, type, criteria);
	}

	public SearchCriteria getSearchCriteria() {
		// The message must be a SearchCriteria, or this cast fails.
		return (SearchCriteria) getMessage();
	}
}
