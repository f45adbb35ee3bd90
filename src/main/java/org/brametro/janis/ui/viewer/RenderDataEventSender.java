/*
 * Wraps RenderData changes in RenderDataEvents and hands them to each registered listener in turn.
 * Each listener is cast to RenderDataListener, so a listener of another type fails with
 * ClassCastException.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

/**
* Handles the dispatching of RenderDataEvent
* to RenderDataListener.
*/
public class RenderDataEventSender extends JanisEventSender {
	
	public RenderDataEventSender(RenderData source) {
		super(source);
	}
	
	private void fireEvent(RenderDataEvent e) {
		// Dispatch holds the sender's lock and runs in the caller's thread.
		synchronized (this) {
			for (JanisListener listener : listeners) ((RenderDataListener)listener).onRenderDataEvent(e);
		}
	}
	
    public void fireManualTitleChanged(String newLabel) {
		this.fireEvent(new RenderDataEvent((RenderData)this.source, RenderDataEvent.MANUAL_TITLE_CHANGED, newLabel));
    }
}
