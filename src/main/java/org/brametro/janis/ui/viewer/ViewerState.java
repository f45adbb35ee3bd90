/*
 * Contract for a serializable viewer state that also listens for render data. It reports its
 * viewer type and the references and producers it currently displays, and it manages its
 * ViewerStateListener registrations.
 */
package org.brametro.janis.ui.viewer;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.view.Producer;

public interface ViewerState extends RenderDataListener, Serializable
{

    public long serialVersionUID = 5350643909130537284L;

    public ViewerType getViewerType();

    public Set<AbsoluteRefs> getDisplayedRefs();

    public Map<AbsoluteRefs,? extends Producer> getDisplayedProducers();

    public void addViewerStateListener(ViewerStateListener listener);

    public void removeViewerStateListener(ViewerStateListener listener);

    public void removeAllViewerStateListeners();

}
