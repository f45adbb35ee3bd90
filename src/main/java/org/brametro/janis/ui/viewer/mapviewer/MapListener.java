package org.brametro.janis.ui.viewer.mapviewer;

import org.brametro.janis.events.JanisListener;

/**
 * Listens to the changes of a MapViewerState.
 */
public interface MapListener extends JanisListener {

    /**
     * Called from MapEventSender on the thread that fired the event, with the sender's lock held.
     */
    void onMapViewerEvent(MapEvent e);
}
