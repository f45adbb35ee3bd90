/*
 * Event raised by a RenderDataLayer, either for changed data parameters with no message, or for a
 * changed render property with the new property as message.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisEvent;

/**
* Describes an event sent by a RenderDataLayer.
*/
public class RenderDataLayerEvent extends JanisEvent {
	
	static public final int DATA_PARAMETERS_CHANGED = 0x3;
	static public final int RENDER_PROPERTY_CHANGED = 0x4;

	public RenderDataLayerEvent(RenderDataLayer source, int type, Object message) {
		super(source,type,message);
	}
	
	public RenderDataLayer getRenderDataLayer() { return (RenderDataLayer)source; }
}
