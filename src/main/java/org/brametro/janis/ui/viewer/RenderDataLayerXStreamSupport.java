/*
 * Writes a layer's fixed data parameters for XStream. Each fixed variable becomes a variable node
 * that holds the variable, written by the context, and its fixed value as formatted text. Free
 * variables are not written.
 */
package org.brametro.janis.ui.viewer;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.Variable;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.xml.JanisXStreamConverterBase;
import org.brametro.math.units.ValueFormat;

/**
* Provides methods to aid JanisXStreamSupport classes
*/
abstract public class RenderDataLayerXStreamSupport extends JanisXStreamConverterBase {

	public void marshalRenderDataLayer(RenderDataLayer layer, HierarchicalStreamWriter writer, MarshallingContext context) {
        // marshall data parameters
        RenderingDataParameters dataParams = layer.getRenderingDataParameters();
        for (Variable v : dataParams.getVariables()) {
        	// Only fixed variables have a value to store, so every written variable node carries
        	// one.
        	if (dataParams.isVariableFixed(v)) {        		
        		writer.startNode("variable");
        		{
        			// variable
        			context.convertAnother(v);
        			// fixed value
        			writer.setValue(ValueFormat.format(dataParams.getVariableFixedValue(v)));
        		}
        		writer.endNode();
        	}
        }
	}

}
