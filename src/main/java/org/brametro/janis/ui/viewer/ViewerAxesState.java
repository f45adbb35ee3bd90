package org.brametro.janis.ui.viewer;

import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;

/**
* Describes the state of the whole Viewer (single or multiple PlotRenderData),
* with a given set of axes (and eventually not displayed, fixed values).
*/
public interface ViewerAxesState extends ViewerState, RenderDataLayeredListener, RenderDataLayerListener {
    static public final long serialVersionUID = 5350643909130537284L;
    
    
    /**
     * Called by each RenderDataLayered constructor, before subclass constructors have finished.
     */
    public void addRenderDataLayered(RenderDataLayered renderData);
    public void removeRenderDataLayered(AbsoluteRefs refs);
    
    public RenderDataLayered getRenderDataLayered(AbsoluteRefs refs);
	
    public Variable[] getVariables();
    /**
     * Layers check their parameters against these variables to decide whether they are valid.
     */
    public Variable[] getAxesVariables();
    
    public void addViewerAxesStateListener(ViewerAxesStateListener listener); 
    public void removeViewerAxesStateListener(ViewerAxesStateListener listener);
    public void removeAllViewerAxesStateListeners();
    
}
