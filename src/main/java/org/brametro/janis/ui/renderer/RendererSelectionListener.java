package org.brametro.janis.ui.renderer;

import org.brametro.janis.events.JanisListener;

/**
 * Every listener registered on a RendererSelectionEventSender must implement this interface or
 * dispatch fails on the cast.
 */
public interface RendererSelectionListener extends JanisListener {

    /**
     * Le callback quand la sélection du renderer change.
     * 
     * @param e
     */
    public void onRendererSelectionEvent(RendererSelectionEvent e);
}
