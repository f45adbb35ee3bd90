package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisListener;

/**
* Listens to events dispatched from a RenderDataLayer.
*/
public interface RenderDataLayerListener extends JanisListener {
    /**
     * Called synchronously on the changing thread while the sender's lock is held.
     */
    public void onRenderDataLayerEvent(RenderDataLayerEvent e);
}
