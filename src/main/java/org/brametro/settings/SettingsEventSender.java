package org.brametro.settings;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Class that handle dispatching of Settings events to the registered listeners.
 * Avoids having to duplicate all the code in any class that needs to do this.
 *
 */
public class SettingsEventSender {
    private static final Logger logger = Logger.getLogger(SettingsEventSender.class);
    /**
     * A listener added twice stays in the list twice, so it is notified twice for each change.
     */
    protected Vector<SettingsListener> listeners;

    public SettingsEventSender() {
        super();
        listeners = new Vector<SettingsListener>();
    }

    public synchronized void addListener(SettingsListener aListener) {
        logger.debug("addListener("
                + aListener.getClass().toString()
                +")");
        if (listeners.contains(aListener)) {
            logger.warn("listener ["
                    + aListener.getClass().toString()
                    + "] already present !");
        }
        listeners.add(aListener);
    }

    public synchronized void removeListener(SettingsListener aListener) {
        logger.debug("removeListener("
                + aListener.getClass().toString()
                +")");
        if (!listeners.contains(aListener)) {
            logger.warn("listener ["
                    + aListener.getClass().toString()
                    + "] not present !");
        }
        // Vector.remove drops only the first occurrence, so a listener added twice needs two
        // removes.
        listeners.remove(aListener);
    }

    public synchronized int getListenersCount() {
        return listeners.size();
    }

    public void fireSettingsChanged(String key) {
        // @todo SettingsEventSender : generic approach may be better
        // use a generic fireSignal, it will call the onSettingChanged with a method
        // like sendSignal (add a Signal param in each interface)
        synchronized (this) {
            for(SettingsListener lsnr : new Vector<SettingsListener>(listeners)) {
                lsnr.onSettingsChanged(key);
            }
        }
    }
}
