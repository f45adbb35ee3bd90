/*
 * Sends axis-variable changes to listeners. fireAxisVariablesChanged wraps the new array in an
 * AXIS_VARIABLES_CHANGED event whose source is this sender's own source. fireEvent then passes
 * that event to every registered listener in turn.
 */
package org.brametro.janis.ui.viewer;

import java.util.Iterator;

import org.brametro.janis.data.Variable;
import org.brametro.janis.events.JanisEventSender;

public class ViewerAxesStateEventSender extends JanisEventSender
{

    public ViewerAxesStateEventSender(Object source)
    {
        super(source);
    }

    public void fireAxisVariablesChanged(Variable[] newAxisVariables)
    {
        fireEvent(new ViewerAxesStateEvent(super.source, ViewerAxesStateEvent.AXIS_VARIABLES_CHANGED, newAxisVariables));
    }

    private void fireEvent(ViewerAxesStateEvent e)
    {
        // Every registered listener is cast to ViewerAxesStateListener, so a listener of any other
        // JanisListener type makes the cast throw partway through the loop.
        synchronized (this)
        {
            Iterator listenersIt = this.listeners.iterator();
            while(listenersIt.hasNext())
                ((ViewerAxesStateListener)listenersIt.next()).onViewerAxesStateEvent(e);
        }
    }

}
