/*
 * Broadcasts changes to an equations pool: each fire method wraps the entry in an
 * EquationsPoolEvent with a numeric kind code and delivers it to every registered listener.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

public class EquationsPoolEventSender extends JanisEventSender {

    public EquationsPoolEventSender(Object source) {
        super(source);
    }
    
	/**
	 * Code 1 marks an added entry, 2 a removed entry and 3 a change of its auto-apply setting.
	 */
	public void fireEntryAdded(EquationsPool.EquationsPoolEntry entry) {
		fireEvent(new EquationsPoolEvent(source, 1, entry));
	}

	public void fireEntryAutoApplyChanged(EquationsPool.EquationsPoolEntry entry) {
		fireEvent(new EquationsPoolEvent(source, 3, entry));
	}
	
	public void fireEntryRemoved(EquationsPool.EquationsPoolEntry entry) {
		fireEvent(new EquationsPoolEvent(source, 2, entry));
	}

	/**
	 * Callbacks run while this sender's lock is held, and each registered listener must be an
	 * EquationsPoolListener or the cast throws.
	 */
	private void fireEvent(EquationsPoolEvent e) {
        synchronized(this) {
            for(JanisListener listener: listeners) {
            	((EquationsPoolListener) listener).onEquationsPoolEvent(e);
            }
        }
	}
}
