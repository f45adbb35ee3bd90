package org.brametro.janis.ui.viewer;

import java.io.Serializable;

import org.brametro.janis.view.RenderProperty;
import org.brametro.janis.view.RenderPropertyEvent;
import org.brametro.janis.view.RenderPropertyListener;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingDataParametersEvent;
import org.brametro.janis.view.RenderingDataParametersListener;

/**
* Specifies what to plot, by combining one (or many) 
* Producer2D with a RenderingDataParameters and a 
* RenderProperty.
* <br/>A RenderDataLayer is related to a RenderDataLayered.  
*/
abstract public class RenderDataLayer implements RenderPropertyListener, RenderingDataParametersListener, Serializable {
	static public final long serialVersionUID = 5350643909130537284L;

	
	//
	// ATTRIBUTES
	//
	
	protected final RenderDataLayered renderDataLayered;
	
	private RenderingDataParameters renderingDataParameters;
    private RenderProperty renderProperty;
    private RenderProperty oldRenderProperty;

    private transient RenderDataLayerEventSender eventSender;
	

    //
    // CONSTRUCTORS
    //
	
	public RenderDataLayer(RenderDataLayered renderDataLayered) {
		// A layer cannot exist without its owner: the constructor uses it for listeners,
		// parameters and registration.
		if (renderDataLayered==null) throw new IllegalArgumentException("renderDataLayered is null");

		////
		// ATTRIBUTES
		////

		this.renderDataLayered = renderDataLayered;
		this.renderProperty = null;
        this.oldRenderProperty = null;
        // Left null so getEventSender creates it lazily, the same path used after deserialization.
        this.eventSender = null;
		// The axes state listens to this layer from construction onward.
		this.getEventSender().addListener(renderDataLayered.getViewerAxesState());


		////
        // INITIALIZE DATA PARAMETERS
        ////

		this.renderingDataParameters = new RenderingDataParameters(renderDataLayered.getProducerVariables());
		// The layer listens to its parameters so updateValidity runs when they change.
		this.renderingDataParameters.addListener(this);
		// The render property is created only if the parameters already fit the current axes;
		// otherwise it stays null and isValid is false until updateValidity creates it.
		boolean ready = this.renderingDataParameters.isValid(renderDataLayered.getViewerAxesState().getAxesVariables());

		
		////
		// INITIALIZE DISPLAY PROPERTY
		////

		if (ready) {
			// Called from the constructor, so subclass field initializers have not run yet when it
			// executes.
			this.renderProperty = createRenderProperty();
			this.renderProperty.addListener(this);
		}

		
		////
		// ADD TO LAYERED
		////

		renderDataLayered.addLayer(this);
	 }

	
	//
	// ACCESSORS
	//
	 
	public RenderDataLayered getRenderDataLayered() { return renderDataLayered; }
	 
	/** creates post-instantiate a valid render property*/
	protected abstract RenderProperty createRenderProperty();

	/* @allows null gracefully */
    public RenderingDataParameters getRenderingDataParameters() { return renderingDataParameters; }
    public void setRenderingDataParameters(RenderingDataParameters newRenderingDataParameters) {
    	// Moves this layer's listener from the old parameters to the new ones so the replaced
    	// object no longer reaches it. Unlike setRenderProperty, no event fires.
    	if (renderingDataParameters != null) renderingDataParameters.removeListener(this);
        renderingDataParameters = newRenderingDataParameters;
    	if (renderingDataParameters != null) renderingDataParameters.addListener(this);
    }

    /* @allows null gracefully */
    public RenderProperty getRenderProperty() { return renderProperty; }
    /**
     * null is accepted. The listener moves from the old property to the new one, and a change
     * event fires even when the new value is null.
     */
    public void setRenderProperty(RenderProperty newRenderProperty) {
    	// clean old
    	if (renderProperty != null) {
    		renderProperty.removeListener(this);
    	}
    	// switch
		renderProperty = newRenderProperty;
    	// initialize new
    	if (renderProperty != null) {
    		renderProperty.addListener(this);
    	}
    	// notify
		getEventSender().fireRenderPropertyChanged(newRenderProperty);
    }
    
    /** @return true iff layer presence is legal (no exception prevents rendering)*/
    public boolean isValid() {
    	// did create a valid RenderProperty ?
    	if (renderProperty==null) return false;
    	// did set valid RenderingDataParameters ?
    	if (renderingDataParameters==null) return false;
    	// was the valid RenderingDataParameters adapted to changed axes ?
    	if (!renderingDataParameters.isValid(renderDataLayered.getViewerAxesState().getAxesVariables())) return false;
    	return true;
    }


	//
	// RENDER PROPERTY EDITING
	//
    
    public void startRenderPropertyEdit() {
        // Keeps a copy to restore on rollback. Requires a render property; with none this throws
        // NullPointerException.
        oldRenderProperty = renderProperty.newInstance();
    }
    
    public void commitRenderPropertyEdit() {
    	oldRenderProperty = null;
    }
    
    public void rollbackRenderPropertyEdit() {
        // Restores through setRenderProperty, so listeners are moved and notified. Without a prior
        // start the property becomes null.
        setRenderProperty(oldRenderProperty);
        oldRenderProperty = null;
    }
   
    
    //
    // EVENT HANDLING
    //

    protected RenderDataLayerEventSender getEventSender() {
    	// HINT : this method allows updating to private fields after deserialization,
    	// preserving the general dislike at NPE's,
        // and allowing for maximal flexibility in the management of the EventSender.
        if (eventSender == null) {
            eventSender = new RenderDataLayerEventSender(this);
        }
        return eventSender;
    }

    public void addListener(RenderDataLayerListener l) { this.getEventSender().addListener(l); }
    public void removeListener(RenderDataLayerListener l) { this.getEventSender().removeListener(l); }
    

    //
    // PROPAGATE AND COMPLETE RELAYED EVENT
    //

    public void onRenderingDataParametersEvent(RenderingDataParametersEvent e) {
        // Validity is updated before notifying, so listeners see the render property already
        // created or dropped.
        switch (e.getType()) {
            case RenderingDataParametersEvent.VALUES_CHANGED:
            	this.updateValidity();
            	this.getEventSender().fireDataParametersChanged();
            	break;
            default: break;
        }
    }
   
    public void onRenderPropertyEvent(RenderPropertyEvent e) {
        // Types 1 and 2 are both relayed as a property change carrying the event's source.
        switch (e.getType()) {
            case RenderPropertyEvent.COLOR_CHANGED : 
            case RenderPropertyEvent.SPECIFIC_PROPERTY_CHANGED : 
            	this.getEventSender().fireRenderPropertyChanged((RenderProperty)e.getSource());
            	break;
            default : break;
        }
    }
      
    protected void updateValidity() {
    	// Creates the render property only when it is missing and drops it only when it becomes
    	// invalid; an existing property on still-valid parameters is kept as is.
    	boolean isNowValid = this.renderingDataParameters.isValid(this.renderDataLayered.getViewerAxesState().getAxesVariables());
    	if (isNowValid && this.renderProperty==null) {
    		this.renderProperty = this.createRenderProperty();
    		this.renderProperty.addListener(this);
    	}
    	if (!isNowValid && this.renderProperty!=null) {
    		this.renderProperty.removeListener(this);
    		this.renderProperty = null;
    	}
    }

}
