/*
 * Callback that EquationsPoolEventSender invokes on each registered listener for every pool event.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.events.JanisListener;

public interface EquationsPoolListener extends JanisListener {
	public void onEquationsPoolEvent(EquationsPoolEvent e);

}
