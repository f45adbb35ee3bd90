package org.brametro.janis.events;

import java.util.EventObject;

/**
 * Event sent by a {@link JanisEventSender}: a source, a type code (defined by each subclass)
 * and a message whose kind depends on the type.
 */
public class JanisEvent extends EventObject {

    /**
     * Serialized events read back only while this value stays unchanged.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    protected final int type;
    protected final Object message;

    public JanisEvent(Object source, int type, Object message) {
        super(source);
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so each subclass shows under its own name.
        return getClass().getName() + "[type=" + type + ", message=" + message + "]";
    }
}
