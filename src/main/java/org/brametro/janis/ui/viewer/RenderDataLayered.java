/*
 * Extends RenderData with an ordered list of layers that each plot the same producer's output with
 * their own parameters and render property. Construction registers the object with its
 * ViewerAxesState both as a layered-event listener and as a member. Each RenderDataLayer adds
 * itself to the list from its own constructor, which fires a layer added event.
 * addInitializedLayer builds a layer through the subclass factory and fixes producer variables to
 * the producer's preferred values. Render property edits are started, committed or rolled back
 * across all layers together.
 */
package org.brametro.janis.ui.viewer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.view.Producer2D;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.math.units.AbstractValue;

/**
* Describes data to be rendered, and Manager of a given
* subset of data.
*/
abstract public class RenderDataLayered extends RenderData {
    static public final long serialVersionUID = 5350643909130537284L;
    static private final Logger logger = Logger.getLogger(RenderDataLayered.class);

	//
    // ATTRIBUTES
    //
    
	private final Producer2D producer;
    private final Variable[] producerVariables;
    protected final ArrayList<RenderDataLayer> layers;
    
    /**
     * Transient, so it is not restored by deserialization; readObject rebuilds it.
     */
    protected transient RenderDataLayeredEventSender renderDataLayeredEventSender;

    
    public RenderDataLayered(AbsoluteRefs dataRefs, ViewerAxesState viewerState, Producer2D producer, Variable[] producerVariables) {
    	super(dataRefs,viewerState);
        this.producer = producer;
        this.producerVariables = producerVariables;
        this.layers = new ArrayList<RenderDataLayer>();
        this.renderDataLayeredEventSender = new RenderDataLayeredEventSender(this);
        this.renderDataLayeredEventSender.addListener(viewerState);
    	// The viewer state receives this object while the constructor is still running, so
    	// subclass fields are not yet set at that point.
    	viewerState.addRenderDataLayered(this);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.renderDataLayeredEventSender = new RenderDataLayeredEventSender(this);
        // The superclass readObject has already run, so the viewer state is restored and both
        // senders exist once this returns.
        this.renderDataLayeredEventSender.addListener(getViewerAxesState());
    }
    
    //
    // ACCESSORS
    //
    
    public ViewerAxesState getViewerAxesState() { return (ViewerAxesState)getViewerState(); }
    
    public Producer2D getProducer2D() { return producer; };
    public Variable[] getProducerVariables() { return producerVariables; };
    
    public void addRenderDataLayeredListener(RenderDataLayeredListener aListener) { renderDataLayeredEventSender.addListener(aListener); }
    public void removeRenderDataLayeredListener(RenderDataLayeredListener aListener) { renderDataLayeredEventSender.removeListener(aListener); }

    // RENDER DATA
    
    /** Instantiates a new layer. */
    protected abstract RenderDataLayer createLayer();
    
    public int getLayersCount() { return layers.size(); }
    public RenderDataLayer getLayer(int i) { return layers.get(i); }
    /**
     * A layer counts when isValid holds, meaning it has a render property and parameters that fit
     * the current axes; invalid layers stay in the list.
     */
    public int getValidLayersCount() { 
        int result = 0;
        for (RenderDataLayer layer : layers) {
            if (layer.isValid()) result++;
        }
        return result;
    }
    
    public void addLayer(RenderDataLayer layer) {
        logger.debug("addLayer("+layer+")");
        // Layers keep insertion order and are not checked for duplicates; a layer added twice
        // appears twice.
        layers.add(layer);
    	renderDataLayeredEventSender.fireLayerAdded(layer);
    }
    public void removeLayer(RenderDataLayer layer) { 
	    logger.debug("removeLayer("+layer+")");
        // Removes only the first matching entry; the removed event fires even when the layer was
        // not in the list.
        layers.remove(layer);
        renderDataLayeredEventSender.fireLayerRemoved(layer);
    }
    
    /** Adds an Empty, not well configurated, Layer, that is not yet been displayed. */
    public RenderDataLayer addEmptyLayer() {
	    logger.debug("addEmptyLayer()");
    	// A newly built RenderDataLayer calls addLayer from its own constructor, so the returned
    	// layer is already listed and the added event has fired.
    	return createLayer();
    }

    /** Adds a new layer, configured by default for that subset data. */
    public void addInitializedLayer() {
    	logger.debug("addInitializedLayer()");
    	RenderDataLayer layer = this.createLayer();
    	RenderingDataParameters params = layer.getRenderingDataParameters();
        Variable[] viewerAxesVariables = getViewerAxesState().getVariables();
    	for (int i=0; i<this.producerVariables.length; i++) {
    		Variable v = this.producerVariables[i];
            // do not fix a variable if it is used as an axis
            if (viewerAxesVariables.length!=1 || !viewerAxesVariables[0].equals(v)) {
                AbstractValue value = this.producer.getVariablePreferredValue(params,v);
                // A null preferred value leaves v free.
                if (value != null) params.fixVariableValue(v,value);
            } // else no value for v, leaving it free to be an axis
    	}
    	// params is the layer's own object, so this only removes and re-adds the layer as its
    	// listener and fires no event itself.
    	layer.setRenderingDataParameters(params);
    }
    
    // PROPERTIES
    
    public void startRenderPropertyEdit() {
        // Each layer keeps a copy made by newInstance until the commit or rollback below.
        for (RenderDataLayer layer : layers) layer.startRenderPropertyEdit();
    }
    public void commitDisplayPropertyEdit() {
        for (RenderDataLayer layer : layers) layer.commitRenderPropertyEdit();
    }
    public void rollbackRenderPropertyEdit() {
        // Rollback restores each layer's copy through setRenderProperty, which fires one render
        // property change per layer.
        for (RenderDataLayer layer : layers) layer.rollbackRenderPropertyEdit();
    }
}
