/*
 * Tells ViewerStateListeners about render-data changes on one ViewerState. Each public fire method
 * builds a ViewerStateEvent with its type constant and payload. fireEvent then calls every
 * listener while holding this sender's lock.
 */
package org.brametro.janis.ui.viewer;

import java.util.Iterator;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.events.JanisEventSender;

public class ViewerStateEventSender extends JanisEventSender
{

    public ViewerStateEventSender(ViewerState source)
    {
        super(source);
    }

    private void fireEvent(ViewerStateEvent e)
    {
        synchronized (this)
        {
            // Each listener is cast to ViewerStateListener, so any other listener type registered
            // here makes the cast throw.
            Iterator listenersIt = this.listeners.iterator();
            while(listenersIt.hasNext())
                ((ViewerStateListener)listenersIt.next()).onViewerStateEvent(e);
        }
    }

    public void fireRenderDataAdded(RenderData renderData)
    {
        fireEvent(new ViewerStateEvent((ViewerState)super.source, ViewerStateEvent.RENDER_DATA_ADDED, renderData));
    }

    /**
     * Unlike added and changed events, whose message is the RenderData, a removal carries only the
     * AbsoluteRefs, so listeners must pick the message type by the event type.
     */
    public void fireRenderDataRemoved(AbsoluteRefs refs)
    {
        fireEvent(new ViewerStateEvent((ViewerState)super.source, ViewerStateEvent.RENDER_DATA_REMOVED, refs));
    }

    public void fireRenderDataChanged(RenderData renderData)
    {
        fireEvent(new ViewerStateEvent((ViewerState)super.source, ViewerStateEvent.RENDER_DATA_CHANGED, renderData));
    }

}
