package org.brametro.janis.view;

import java.io.Serializable;

/**
 * How a rendering looks (color, stroke, marks...). Subclasses notify their changes through the
 * event sender so the viewers repaint.
 */
public abstract class RenderProperty implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Transient, so listeners are never serialized; getEventSender rebuilds the sender on first
     * use, and a deserialized property starts with no listeners.
     */
    private transient RenderPropertyEventSender eventSender;

    protected RenderProperty() {
    }

    /**
     * Listeners are not copied.
     */
    protected RenderProperty(RenderProperty toCopy) {
    }

    /** Returns a copy of this property, of the same class. */
    public abstract RenderProperty newInstance();

    /**
     * Created on first use, so it also exists after deserialization.
     */
    protected RenderPropertyEventSender getEventSender() {
        if (eventSender == null) eventSender = new RenderPropertyEventSender(this);
        return eventSender;
    }

    /**
     * A listener added here is a RenderPropertyListener, which is what the sender casts every
     * listener to before notifying it.
     */
    public void addListener(RenderPropertyListener l) {
        getEventSender().addListener(l);
    }

    public void removeListener(RenderPropertyListener l) {
        getEventSender().removeListener(l);
    }
}
