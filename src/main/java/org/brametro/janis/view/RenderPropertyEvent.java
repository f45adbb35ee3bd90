package org.brametro.janis.view;

import org.brametro.janis.events.JanisEvent;

/**
 * Sent by a RenderProperty when one of its properties changes. A color change carries the new
 * color as message; a change of another property carries none.
 */
public class RenderPropertyEvent extends JanisEvent {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Event type codes; the message is the new Color for COLOR_CHANGED and null for
     * SPECIFIC_PROPERTY_CHANGED.
     */
    public static final int COLOR_CHANGED = 0x1;
    public static final int SPECIFIC_PROPERTY_CHANGED = 0x2;

    public RenderPropertyEvent(RenderProperty source, int type, Object message) {
        super(source, type, message);
    }
}
