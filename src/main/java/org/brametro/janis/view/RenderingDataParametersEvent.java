package org.brametro.janis.view;

import org.brametro.janis.events.JanisEvent;

/**
 * Sent by a RenderingDataParameters when the fixed value of one of its variables changes; the
 * message is the variable.
 */
public class RenderingDataParametersEvent extends JanisEvent {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The only type sent; the message is the Variable that was fixed, changed or freed.
     */
    public static final int VALUES_CHANGED = 0x1;

    public RenderingDataParametersEvent(RenderingDataParameters source, int type, Object message) {
        super(source, type, message);
    }
}
