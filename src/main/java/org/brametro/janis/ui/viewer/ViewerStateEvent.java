/*
 * Event sent by a ViewerState when render data is added, removed or changed; the type constant
 * says which case applies, and getViewerState returns the source cast back.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisEvent;

public class ViewerStateEvent extends JanisEvent
{

    public static final int RENDER_DATA_ADDED = 1;
    public static final int RENDER_DATA_REMOVED = 2;
    public static final int RENDER_DATA_CHANGED = 3;

    public ViewerStateEvent(ViewerState source, int type, Object message)
    {
        super(source, type, message);
    }

    public ViewerState getViewerState()
    {
        return (ViewerState)super.source;
    }

}
