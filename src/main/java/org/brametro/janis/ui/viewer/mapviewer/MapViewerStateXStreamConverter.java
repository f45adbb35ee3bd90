/*
 * Reads and writes a MapViewerState as XML through XStream. On output, the refs go into an
 * attribute. xscale, xrange, yscale and yrange nodes are written only for values whose mode is not
 * automatic, and a settings node is always written. On input, the producer is found from the
 * relative refs and a fresh state is built. Children are read in any order, with a warning for
 * unknown names. The collected scales are applied once after the loop through restoreScales, so an
 * omitted node leaves that value as the new state has it.
 */
package org.brametro.janis.ui.viewer.mapviewer;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerSettings;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.map.MapPlotProducer;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.math.units.ValueRange;

public class MapViewerStateXStreamConverter extends ViewerStateXStreamConverterBase {

    public boolean canConvert(Class type) {
        return MapViewerState.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        MapViewerState mvs = (MapViewerState) source;
        marshallRefsAsAttribute(writer, context, mvs.getRefs());
        MapScales scales = mvs.getMapScales();
        if (!scales.isXScaleTypeModeAuto()) {
            writer.startNode("xscale");
            context.convertAnother(scales.getXScaleType());
            writer.endNode();
        }
        if (!scales.isXRangeModeAuto()) {
            writer.startNode("xrange");
            context.convertAnother(scales.getXRange());
            writer.endNode();
        }
        if (!scales.isYScaleTypeModeAuto()) {
            writer.startNode("yscale");
            context.convertAnother(scales.getYScaleType());
            writer.endNode();
        }
        if (!scales.isYRangeModeAuto()) {
            writer.startNode("yrange");
            context.convertAnother(scales.getYRange());
            writer.endNode();
        }

        writer.startNode("settings");
        // The same key and class are put before the settings are read back in unmarshal, so both
        // directions convert settings with a matching context.
        context.put("AbstractSettings.class", MapViewerSettings.class);
        context.convertAnother(mvs.getSettings());
        writer.endNode();

    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        RelativesRefs relRefs = unmarshalRelRefsAsAttribute(reader, context);
        MapPlotProducer producer = (MapPlotProducer) unmarshalFindProducer(context, relRefs);
        // The producer must also be a JanisNode; any other type throws ClassCastException here.
        AbsoluteRefs absRefs = ((JanisNode) producer).getRefs();
        try {
            MapViewerState result = new MapViewerState(absRefs, producer);
            ScaleType xScaleType = null;
            ValueRange xRange = null;
            ScaleType yScaleType = null;
            ValueRange yRange = null;
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                final String nodeName = reader.getNodeName();
                if ("xscale".equals(nodeName)) {
                    xScaleType = (ScaleType) context.convertAnother(null, ScaleType.class);
                } else if ("xrange".equals(nodeName)) {
                    xRange = (ValueRange) context.convertAnother(null, ValueRange.class);
                } else if ("yscale".equals(nodeName)) {
                    yScaleType = (ScaleType) context.convertAnother(null, ScaleType.class);
                } else if ("yrange".equals(nodeName)) {
                    yRange = (ValueRange) context.convertAnother(null, ValueRange.class);
                } else if ("settings".equals(nodeName)) {
                    context.put("AbstractSettings.class", MapViewerSettings.class);
                    MapViewerSettings settings = (MapViewerSettings) context.convertAnother(null, MapViewerSettings.class);
                    // Replaces the constructor's default settings and fires one settings-changed
                    // event.
                    result.setSettings(settings);
                } else {
                    janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
                }
                reader.moveUp();

            }
            // Runs after all children are read, because restoreScales needs every value at once.
            result.restoreScales(xScaleType, xRange, yScaleType, yRange);
            return result;
        } catch (RenderingException e) {
            throw new JanisXMLException("Cannot restore [" + relRefs.toShortString() + "]", e);
        }
    }
}
