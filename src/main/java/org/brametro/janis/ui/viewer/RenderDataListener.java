package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisListener;

/**
* Listens to events dispatched from a RenderData.
*/
public interface RenderDataListener extends JanisListener {
    /**
     * Called synchronously under the sender's lock; for MANUAL_TITLE_CHANGED the message is the
     * new title.
     */
    public void onRenderDataEvent(RenderDataEvent e);
}
