package org.brametro.janis.view;

import org.brametro.janis.events.JanisListener;

/**
 * Listens to the changes of a RenderProperty.
 */
public interface RenderPropertyListener extends JanisListener {

    /**
     * Called on the thread that made the change, before the fire method returns.
     */
    void onRenderPropertyEvent(RenderPropertyEvent e);
}
