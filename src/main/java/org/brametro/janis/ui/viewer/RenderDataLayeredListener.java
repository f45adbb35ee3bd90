package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisListener;

/**
* Listens to events dispatched from a RenderDataLayered.
*/
public interface RenderDataLayeredListener extends JanisListener {
    /**
     * Called synchronously under the sender's lock; getMessageLayer gives the added or removed
     * layer.
     */
    public void onRenderDataLayeredEvent(RenderDataLayeredEvent e);
}
