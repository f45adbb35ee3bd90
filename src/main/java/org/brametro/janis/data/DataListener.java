/*
 * Listener interface that receives DataEvent notifications through onDataEvent.
 */
package org.brametro.janis.data;

import org.brametro.janis.events.JanisListener;

public interface DataListener
	extends
		JanisListener
{

	public void onDataEvent(DataEvent de);

}
