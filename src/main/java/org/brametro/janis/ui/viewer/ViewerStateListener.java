/*
 * Callback contract for objects that receive the events sent by ViewerStateEventSender.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisListener;

public interface ViewerStateListener extends JanisListener
{

    public void onViewerStateEvent(ViewerStateEvent e);

}
