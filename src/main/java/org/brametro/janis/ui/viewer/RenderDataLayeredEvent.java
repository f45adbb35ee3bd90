/*
 * Event raised by a RenderDataLayered when a layer is added or removed, with that layer as
 * message; getMessageLayer returns it typed.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisEvent;

/**
* Describes an event sent by a RenderDataLayered.
*/
public class RenderDataLayeredEvent extends JanisEvent {
	
	static public final int LAYER_ADDED = 0x2;
	static public final int LAYER_REMOVED = 0x3;
	
	public RenderDataLayeredEvent(RenderDataLayered source, int type, RenderDataLayer message) {
		super(source,type,message);
	}
	public RenderDataLayer getMessageLayer() { return (RenderDataLayer)message; }

}
