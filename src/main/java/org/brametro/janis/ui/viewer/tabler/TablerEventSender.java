/*
 * Builds one TablerEvent from the type and message and hands it to each registered listener. Every
 * registered listener must be a TablerListener, because each one is cast to that type.
 */
package org.brametro.janis.ui.viewer.tabler;

import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

/**
 * Dispatches TablerEvents to TablerListeners.
 */
public class TablerEventSender extends JanisEventSender
{
    public TablerEventSender(TablerState source)
    {
        super(source);
    }

    public void fireEvent(int type, Object message)
    {
        TablerEvent e = new TablerEvent((TablerState) source, type, message);
        synchronized (this)
        {
            // Iterates over an array copy, so a listener that adds or removes listeners during
            // dispatch does not disturb the loop.
            for (JanisListener listener : listeners.toArray(new JanisListener[listeners.size()]))
                ((TablerListener) listener).onTablerEvent(e);
        }
    }
}
