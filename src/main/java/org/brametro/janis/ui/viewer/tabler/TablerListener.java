package org.brametro.janis.ui.viewer.tabler;

import org.brametro.janis.events.JanisListener;

/**
 * Listens to the changes of a TablerState.
 */
public interface TablerListener extends JanisListener
{
    /**
     * Called once for each fired event, in the order the state fires them.
     */
    void onTablerEvent(TablerEvent e);
}
