/*
 * Sends layer added and layer removed events from a RenderDataLayered to its listeners, casting
 * each to RenderDataLayeredListener. Listeners run one after the other in the caller's thread
 * while the sender's lock is held, so a listener that blocks also holds up the addLayer or
 * removeLayer call that fired it.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

/**
* Handles the dispatching of RenderDataLayeredEvent
* to RenderDataLayeredListener.
*/
public class RenderDataLayeredEventSender extends JanisEventSender {
	
	public RenderDataLayeredEventSender(RenderDataLayered source) {
		super(source);
	}
	
	private void fireEvent(RenderDataLayeredEvent e) {
		synchronized (this) {
			for (JanisListener listener : listeners) ((RenderDataLayeredListener)listener).onRenderDataLayeredEvent(e);
		}
	}
	
    public void fireLayerAdded(RenderDataLayer layerAdded) {
		this.fireEvent(new RenderDataLayeredEvent((RenderDataLayered)this.source, RenderDataLayeredEvent.LAYER_ADDED, layerAdded));
    }

    public void fireLayerRemoved(RenderDataLayer layerRemoved) {
		this.fireEvent(new RenderDataLayeredEvent((RenderDataLayered)this.source, RenderDataLayeredEvent.LAYER_REMOVED, layerRemoved));
    }
}
