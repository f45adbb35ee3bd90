/*
 * Writes a layered render data for XStream: its refs as attributes, then its manual title as an
 * optional title node, then one layer node per valid layer, each converted by the context. The
 * refs come first because the XStream writer needs attributes set before any child node is
 * started.
 */
package org.brametro.janis.ui.viewer;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.xml.JanisXStreamConverterBase;

/**
* Provides methods to aid JanisXStreamSupport classes
*/
abstract public class RenderDataLayeredXStreamSupport extends JanisXStreamConverterBase {

	public void marshalRenderDataLayered(RenderDataLayered rdl, HierarchicalStreamWriter writer, MarshallingContext context) {
        // marshall refs
        this.marshallRefsAsAttribute(writer, context, rdl.getDataRefs());

        // marshall title
        this.marshallManualTitleAsNode(writer, rdl);

        // marshall render data layers
        int nbLayers = rdl.getLayersCount();
        for (int i=0; i<nbLayers; i++) {
        	RenderDataLayer layer = rdl.getLayer(i);
        	// Layers without a render property, or whose parameters no longer fit the axes, are
        	// skipped, so fewer layer nodes than getLayersCount may be written.
        	if (layer.isValid()) {
		        writer.startNode("layer");
		        {
		            context.convertAnother(layer);
		        }
		        writer.endNode();
        	}
        }
    }
	
	protected void marshallManualTitleAsNode(HierarchicalStreamWriter writer, RenderData renderData) {
	    // Without a manual title no title node is written.
	    if (renderData.getManualTitle() != null) {
	        writer.startNode("title");
	        {
	            writer.setValue(renderData.getManualTitle());
	        }
	        writer.endNode();
	    }
	}

}
