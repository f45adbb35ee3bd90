/*
 * Turns changes of a RenderProperty into RenderPropertyEvents and calls each registered listener
 * in turn. A color change carries the new color as its message; any other change carries none.
 */
package org.brametro.janis.view;

import java.awt.Color;

import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

/**
 * Dispatches RenderPropertyEvents to RenderPropertyListeners.
 */
public class RenderPropertyEventSender extends JanisEventSender {

    public RenderPropertyEventSender(RenderProperty source) {
        super(source);
    }

    private void fireEvent(RenderPropertyEvent e) {
        synchronized (this) {
            // The loop runs over an array copy of the listeners, so listeners added or removed
            // during dispatch do not affect the current round.
            for (JanisListener listener : listeners.toArray(new JanisListener[listeners.size()]))
                ((RenderPropertyListener) listener).onRenderPropertyEvent(e);
        }
    }

    public void fireColorChanged(Color newColor) {
        fireEvent(new RenderPropertyEvent((RenderProperty) source, RenderPropertyEvent.COLOR_CHANGED, newColor));
    }

    public void fireSpecificPropertyChanged() {
        fireEvent(new RenderPropertyEvent((RenderProperty) source, RenderPropertyEvent.SPECIFIC_PROPERTY_CHANGED, null));
    }
}
