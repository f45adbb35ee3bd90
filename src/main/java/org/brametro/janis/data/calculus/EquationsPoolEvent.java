package org.brametro.janis.data.calculus;

import org.brametro.janis.events.JanisEvent;

/**
 * Event of the equations pool: type 1 entry added, 2 entry removed, 3 auto-apply changed.
 */
public class EquationsPoolEvent extends JanisEvent {

    public static final long serialVersionUID = 5350643909130537284L;

    public EquationsPoolEvent(Object source, int type, EquationsPool.EquationsPoolEntry entry) {
        // The entry travels as the event message, which getEquationsPoolEntry casts back.
        super(source, type, entry);
    }

    public EquationsPool.EquationsPoolEntry getEquationsPoolEntry() {
        return (EquationsPool.EquationsPoolEntry) message;
    }
}
