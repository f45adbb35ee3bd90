/*
 * Event built from a source, an integer type and a state object; STATE_CHANGED is type 1.
 */
package org.brametro.janis.data;

import org.brametro.janis.events.JanisEvent;

public class DataEvent
	extends
		JanisEvent
{

	static public final int STATE_CHANGED = 1;

	public DataEvent(Object source, int type, Object state)
	{
		super(source, type, state);
	}

}
