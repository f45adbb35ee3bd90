/*
 * Holds the refs of the data to render, its viewer state and an optional user-set title;
 * subclasses are dispatched to a RenderDataVisitor through accept. Title changes are announced
 * through an event sender whose first listener is the viewer state. The sender is built both in
 * the constructor and after Java deserialization, so the viewer state is wired as listener on
 * either path.
 */
package org.brametro.janis.ui.viewer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;
import org.brametro.janis.db.AbsoluteRefs;

/**
* Describes data to be rendered, and Manager of a given
* subset of data.
*/
abstract public class RenderData implements Serializable {
    static public final long serialVersionUID = 5350643909130537284L;
    static private final Logger logger = Logger.getLogger(RenderData.class);

    private final AbsoluteRefs dataRefs;
    private String manualTitle;
    private final ViewerState viewerState;
    
    /**
     * Transient, so deserialization does not restore it; the constructor does not run in that
     * case, so readObject rebuilds it.
     */
    protected transient RenderDataEventSender eventSender;
    
    
    public RenderData(AbsoluteRefs dataRefs, ViewerState viewerState) {
    	logger.debug("cstr(dataRefs="+dataRefs+",...)");
    	this.dataRefs = dataRefs;
        this.viewerState = viewerState;
        this.manualTitle = null;
        // The sender must exist before setManualTitle is called, since that method fires through
        // it without a null check.
        this.eventSender = new RenderDataEventSender(this);
        this.eventSender.addListener(viewerState);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject restores viewerState first, so it can be registered as listener on the
        // new sender.
        in.defaultReadObject();
        this.eventSender = new RenderDataEventSender(this);
        this.eventSender.addListener(viewerState);
    }

    abstract public void accept(RenderDataVisitor visitor);
    
    //
    // ACCESSORS
    //
    
    public AbsoluteRefs getDataRefs() { return dataRefs; }
    public ViewerState getViewerState() { return viewerState; }
    
    public String getManualTitle() { return manualTitle; }
    public void setManualTitle(String manualTitle) { 
    	this.manualTitle = manualTitle; 
        this.eventSender.fireManualTitleChanged(manualTitle);
    }
}
