/*
 * Converts one curve layer of a plotted data to and from XML. Writing adds, after the base layer
 * data, one node whose string attributes depend on the concrete property class. Reading creates a
 * layer on the data found in the context, lets its variable nodes and its property node update
 * that layer, and skips unknown nodes with a warning. Both directions use the same attribute
 * names, so a rename must be made in marshal and unmarshalProperty together.
 */
package org.brametro.janis.ui.viewer.plotter.layers;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;

import org.brametro.janis.ui.viewer.RenderDataLayerXStreamReader;
import org.brametro.janis.ui.viewer.RenderDataLayerXStreamSupport;
import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.PlotMark;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PonctualPlotProperty;
import org.brametro.janis.view.plot.RaysPlotProperty;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.XMLHelpers;

/**
 * Writes a PlotDataLayer as its fixed values ("variable" nodes) and a "property" node whose
 * attributes describe how the curve is drawn (color, normalization, then the stroke, marks and
 * error bars of its kind). On reading, the layer is added to the PlotData put in the context
 * under "plotData".
 */
public class PlotDataLayerXStreamConverter extends RenderDataLayerXStreamSupport {

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        // Only the exact class matches; subclasses of PlotDataLayer are not handled here.
        return PlotDataLayer.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        PlotDataLayer layer = (PlotDataLayer) source;
        marshalRenderDataLayer(layer, writer, context);
        PlotProperty pp = layer.getPlotProperty();
        // A layer with no property writes no property node; when such a layer is read back, it
        // keeps whatever property the new layer is given.
        if (pp == null) return;
        writer.startNode("property");
        writer.addAttribute("color", XMLHelpers.colorToString(pp.getColor()));
        writer.addAttribute("normalization", pp.getNormalizationFactor().toString());
        // The branches exclude each other and are tested in this order; a property of none of the
        // three classes gets only color and normalization.
        if (pp instanceof ContinuousPlotProperty) {
            ContinuousPlotProperty cpp = (ContinuousPlotProperty) pp;
            writer.addAttribute("stroke", XMLHelpers.strokeToString(cpp.getStroke()));
            writer.addAttribute("showYErrors", Boolean.toString(cpp.isShowYErrors()));
            writer.addAttribute("errorOpacity", Integer.toString(cpp.getErrorOpacity()));
        } else if (pp instanceof PonctualPlotProperty) {
            PonctualPlotProperty ppp = (PonctualPlotProperty) pp;
            // Points and rays write their mark as a PlotMark code, which is read back with
            // PlotMark.decode.
            writer.addAttribute("mark", PlotMark.code(ppp.getPlotMark()));
            writer.addAttribute("showXErrors", Boolean.toString(ppp.isShowXErrors()));
            writer.addAttribute("showYErrors", Boolean.toString(ppp.isShowYErrors()));
        } else if (pp instanceof RaysPlotProperty) {
            RaysPlotProperty rpp = (RaysPlotProperty) pp;
            writer.addAttribute("mark", PlotMark.code(rpp.getPlotMark()));
            writer.addAttribute("stroke", XMLHelpers.strokeToString(rpp.getStroke()));
            writer.addAttribute("showXErrors", Boolean.toString(rpp.isShowXErrors()));
            writer.addAttribute("showYErrors", Boolean.toString(rpp.isShowYErrors()));
        }
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException {
        PlotData plotData = (PlotData) context.get("plotData");
        if (plotData == null) throw new JanisXMLException("No data to restore the layer in");
        // The constructor already gives the new layer a default property styled with the plotter's
        // next scheme row; the attributes read below override only the values that are present, so
        // any missing attribute keeps its default.
        PlotDataLayer result = new PlotDataLayer(plotData);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if ("variable".equals(nodeName)) {
                RenderDataLayerXStreamReader.unmarshalVariableNode(result, reader, context);
            } else if ("property".equals(nodeName)) {
                // The property's kind comes from the layer's producer, not from the file, so
                // attributes of another kind, such as a mark on a continuous curve, are ignored.
                PlotProperty pp = result.getPlotProperty();
                if (pp == null)
                    janisContext.addWarningMessage("Drawing property of a layer of [" + plotData.getDataRefs().toShortString() + "] ignored");
                else
                    unmarshalProperty(pp, reader);
            } else {
                janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
            }
            reader.moveUp();
        }
        return result;
    }

    private static void unmarshalProperty(PlotProperty pp, HierarchicalStreamReader reader) {
        // Color and normalization apply to every kind of property, and each attribute is applied
        // only when it is present.
        String s = reader.getAttribute("color");
        if (s != null) pp.setColor(XMLHelpers.stringToColor(s));
        s = reader.getAttribute("normalization");
        // A malformed number throws NumberFormatException here from BigDecimal, or below from
        // Integer.parseInt for errorOpacity, and this converter does not catch it.
        if (s != null) pp.setNormalizationFactor(new BigDecimal(s));
        if (pp instanceof ContinuousPlotProperty) {
            ContinuousPlotProperty cpp = (ContinuousPlotProperty) pp;
            if ((s = reader.getAttribute("stroke")) != null) cpp.setStroke(XMLHelpers.stringToStroke(s));
            // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
            // text turns the flag off.
            if ((s = reader.getAttribute("showYErrors")) != null) cpp.setShowYErrors(Boolean.parseBoolean(s));
            if ((s = reader.getAttribute("errorOpacity")) != null) cpp.setErrorOpacity(Integer.parseInt(s));
        } else if (pp instanceof PonctualPlotProperty) {
            PonctualPlotProperty ppp = (PonctualPlotProperty) pp;
            if ((s = reader.getAttribute("mark")) != null) ppp.setPlotMark(PlotMark.decode(s));
            if ((s = reader.getAttribute("showXErrors")) != null) ppp.setShowXErrors(Boolean.parseBoolean(s));
            if ((s = reader.getAttribute("showYErrors")) != null) ppp.setShowYErrors(Boolean.parseBoolean(s));
        } else if (pp instanceof RaysPlotProperty) {
            RaysPlotProperty rpp = (RaysPlotProperty) pp;
            if ((s = reader.getAttribute("mark")) != null) rpp.setPlotMark(PlotMark.decode(s));
            if ((s = reader.getAttribute("stroke")) != null) rpp.setStroke(XMLHelpers.stringToStroke(s));
            if ((s = reader.getAttribute("showXErrors")) != null) rpp.setShowXErrors(Boolean.parseBoolean(s));
            if ((s = reader.getAttribute("showYErrors")) != null) rpp.setShowYErrors(Boolean.parseBoolean(s));
        }
    }
}
