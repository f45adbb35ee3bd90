package org.brametro.janis.ui.viewer.decaypathviewer;

import org.brametro.janis.events.JanisListener;

/**
 * Listens to the changes of a DecayPathState.
 */
public interface DecayPathListener extends JanisListener
{
    /**
     * Receives each DecayPathEvent. See its type constants for what the message holds.
     */
    void onDecayPathEvent(DecayPathEvent evt);
}
