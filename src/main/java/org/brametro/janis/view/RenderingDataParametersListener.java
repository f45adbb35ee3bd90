package org.brametro.janis.view;

import org.brametro.janis.events.JanisListener;

/**
 * Listens to the changes of a RenderingDataParameters.
 */
public interface RenderingDataParametersListener extends JanisListener {

    /**
     * Called once for each variable whose fixed value really changed.
     */
    void onRenderingDataParametersEvent(RenderingDataParametersEvent e);
}
