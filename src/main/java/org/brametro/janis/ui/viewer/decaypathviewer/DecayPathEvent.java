package org.brametro.janis.ui.viewer.decaypathviewer;

import org.brametro.janis.events.JanisEvent;

/**
 * A change of a DecayPathState: its settings changed (the message is the settings).
 */
public class DecayPathEvent extends JanisEvent
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The only event type defined in this class.
     */
    public static final int SETTINGS_CHANGED = 1;

    public DecayPathEvent(DecayPathState source, int type, Object message)
    {
        super(source, type, message);
    }
}
