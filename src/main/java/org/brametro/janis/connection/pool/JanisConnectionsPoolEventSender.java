/*
 * Sends pool events to the registered listeners. Each fire method takes a fresh snapshot of the
 * inherited listener list and calls the matching listener method on each entry in turn, passing
 * the connection id. A listener that throws stops the listeners after it from hearing that event.
 */
package org.brametro.janis.connection.pool;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

/**
 * Sends the changes of the connections pool to its listeners.
 */
public class JanisConnectionsPoolEventSender extends JanisEventSender
{
    public JanisConnectionsPoolEventSender(Object source)
    {
        super(source);
    }

    /**
     * The listeners are copied under the lock, then called outside it, so a listener may add or
     * remove listeners.
     */
    private List<JanisConnectionsPoolListener> getPoolListeners()
    {
        List<JanisConnectionsPoolListener> result = new ArrayList<JanisConnectionsPoolListener>();
        // Only the copy is made while holding this object's monitor; no listener code runs under
        // it.
        synchronized (this) {
            for (JanisListener listener : listeners) {
                // Every registered listener must be a JanisConnectionsPoolListener; any other kind
                // throws ClassCastException here, before any listener hears the event.
                result.add((JanisConnectionsPoolListener) listener);
            }
        }
        return result;
    }

    public void fireConnectionAdded(JanisConnectionId connectionId)
    {
        for (JanisConnectionsPoolListener listener : getPoolListeners()) {
            listener.connectionAdded(connectionId);
        }
    }

    public void fireConnectionRemoved(JanisConnectionId connectionId)
    {
        for (JanisConnectionsPoolListener listener : getPoolListeners()) {
            listener.connectionRemoved(connectionId);
        }
    }

    public void fireConnectionStateChanged(JanisConnectionId connectionId)
    {
        for (JanisConnectionsPoolListener listener : getPoolListeners()) {
            listener.connectionStateChanged(connectionId);
        }
    }
}
