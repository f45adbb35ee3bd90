package org.brametro.janis.events;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Keeps the listeners of a source; subclasses fire their own events to them, holding the lock
 * of this sender while they iterate <code>listeners</code>.
 */
public class JanisEventSender {
    private static final Logger logger = Logger.getLogger(JanisEventSender.class);

    protected final Object source;
    /**
     * A Vector, and every method here holds the sender's lock, so subclasses that fire events must
     * take the same lock.
     */
    protected final Vector<JanisListener> listeners;

    public JanisEventSender(Object source) {
        this.source = source;
        this.listeners = new Vector<JanisListener>();
    }

    public synchronized void addListener(JanisListener listener) {
        // A listener is kept at most once; adding it again only logs a warning.
        if (listeners.contains(listener)) {
            logger.warn("listener [" + listener.getClass().getName() + "] already present !");
            return;
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(JanisListener listener) {
        // Removing an absent listener is not an error, only a warning.
        if (!listeners.remove(listener)) {
            logger.warn("listener [" + listener.getClass().getName() + "] not present !");
        }
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    public synchronized int getListenersCount() {
        return listeners.size();
    }
}
