/*
 * Converts a plotted data to and from XML: writing is handed to the shared layered support, while
 * reading rebuilds the data from the context. Reading needs the caller to have put a PlotterState
 * in the context, and passes the new data on to layer reading through a "plotData" context entry.
 */
package org.brametro.janis.ui.viewer.plotter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.Data;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.RenderDataLayeredXStreamSupport;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.ui.viewer.plotter.layers.PlotDataLayer;
import org.brametro.janis.view.plot.CachedPlotProducer;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * Writes a PlotData as its refs (attribute), its manual title and its valid layers. On reading,
 * the data is looked up in the connections and added to the PlotterState put in the context under
 * "plotterState"; a data with no layer read gets its default layer.
 */
public class PlotDataXStreamConverter extends RenderDataLayeredXStreamSupport {

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        // Only the exact class matches, so subclasses of PlotData are not handled by this
        // converter.
        return PlotData.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        marshalRenderDataLayered((PlotData) source, writer, context);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException {
        PlotterState plotterState = (PlotterState) context.get("plotterState");
        if (plotterState == null) throw new JanisXMLException("No plotter to restore the data in");
        // The refs are read while the reader is still on the data node, before it moves down into
        // the child nodes.
        RelativesRefs relRefs = unmarshalRelRefsAsAttribute(reader, context);
        Data data = ViewerStateXStreamConverterBase.unmarshalFindProducer(context, relRefs);
        if (!(data instanceof PlotProducer))
            throw new JanisXMLException("Data [" + relRefs.toShortString() + "] cannot be plotted");
        AbsoluteRefs absRefs = data.getRefs();
        PlotData result;
        try {
            // The producer is wrapped in a CachedPlotProducer; a PlottingException raised while
            // building the data is rethrown as a JanisXMLException that names the relative refs.
            result = new PlotData(absRefs, plotterState, new CachedPlotProducer((PlotProducer) data));
        } catch (PlottingException e) {
            throw new JanisXMLException("Cannot plot [" + relRefs.toShortString() + "]", e);
        }
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if ("title".equals(nodeName)) {
                result.setManualTitle(reader.getValue());
            } else if ("layer".equals(nodeName)) {
                // Set before each layer so the layer converter finds this data; the entry stays in
                // the context after the loop ends.
                context.put("plotData", result);
                janisConvertAnother(context, PlotDataLayer.class);
            } else {
                janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
            }
            reader.moveUp();
        }
        // Example: a data node holding only a title yields a data with one initialized layer.
        if (result.getLayersCount() == 0) result.addInitializedLayer();
        return result;
    }
}
