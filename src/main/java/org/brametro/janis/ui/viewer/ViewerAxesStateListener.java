/*
 * Callback contract for objects that receive the events sent by ViewerAxesStateEventSender.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.events.JanisListener;

public interface ViewerAxesStateListener extends JanisListener
{

    public void onViewerAxesStateEvent(ViewerAxesStateEvent e);

}
