/*
 * Event raised by a RenderData; its only type marks a manual title change and carries the new
 * title as message.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisEvent;

/**
* Describes an update on a RenderData
*/
public class RenderDataEvent extends JanisEvent {
	
	static public final int MANUAL_TITLE_CHANGED = 0x1;
	
	public RenderDataEvent(RenderData source, int type, Object message) {
		super(source,type,message);
	}

}
