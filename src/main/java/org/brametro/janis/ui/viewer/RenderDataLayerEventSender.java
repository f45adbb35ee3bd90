/*
 * Wraps RenderDataLayer changes in RenderDataLayerEvents and hands them to each registered
 * listener in order, casting each to RenderDataLayerListener. The two fire methods differ only in
 * the type constant and the message.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;
import org.brametro.janis.view.RenderProperty;

/**
* Handles the dispatching of RenderDataLayerEvent
* to RenderDataLayerListener.
*/
public class RenderDataLayerEventSender extends JanisEventSender {
	
	public RenderDataLayerEventSender(RenderDataLayer source) {
		super(source);
	}
	
	/**
	 * Listeners run one after the other in the caller's thread while the sender's lock is held.
	 */
	private void fireEvent(RenderDataLayerEvent e) {
		synchronized (this) {
            for (JanisListener listener : listeners) ((RenderDataLayerListener)listener).onRenderDataLayerEvent(e);
		}
	}
	
    public void fireDataParametersChanged() {
		this.fireEvent(new RenderDataLayerEvent((RenderDataLayer)this.source, RenderDataLayerEvent.DATA_PARAMETERS_CHANGED, null));
    }

    /**
     * The property is passed unchanged and may be null when a layer's render property is set to
     * null.
     */
    public void fireRenderPropertyChanged(RenderProperty newRenderProperty) {
		this.fireEvent(new RenderDataLayerEvent((RenderDataLayer)this.source, RenderDataLayerEvent.RENDER_PROPERTY_CHANGED, newRenderProperty));
    }
}
