/*
 * Converts RendererState objects to and from XML. When writing, it merges the displayed producers
 * of every displayed tab and collects their operands in dependency order. It then emits a
 * "selectiontree" of data elements, followed by one element per viewer. A data element holds full
 * node data when the operand is absent from the reference connections, or only a reference when
 * the operand is present there but not displayed itself. When reading, it rebuilds tree entries
 * through the read-write connections and viewer states through the node-name table, and it turns
 * connection and XML failures on single nodes into messages on the JanisXMLContext.
 * checkCanMarshall applies the same storability test that makes marshal throw.
 */
package org.brametro.janis.ui.renderer;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.brametro.janis.Versions;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.Data;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathState;
import org.brametro.janis.ui.viewer.infoviewer.InfoViewerState;
import org.brametro.janis.ui.viewer.mapviewer.MapViewerState;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.ui.viewer.tabler.TablerState;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleState;
import org.brametro.janis.view.Producer;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;
import org.brametro.tools.TimeToolbox;

public class RendererStateXStreamConverter extends JanisXStreamConverterBase
{
    private static final Logger logger = Logger.getLogger(
            RendererStateXStreamConverter.class);

    /**
     * Element name written for each viewer type; unmarshal maps a name back by scanning every
     * ViewerType, so the names must stay distinct, and a type must appear in both this table and
     * viewerStateClasses to round-trip.
     */
    private static final EnumMap<ViewerType, String> viewerNodeNames
            = new EnumMap<ViewerType, String>(ViewerType.class);
    private static final EnumMap<ViewerType, Class<? extends ViewerState>> viewerStateClasses;
    static {
        viewerNodeNames.put(ViewerType.PLOTTER, "plot");
        viewerNodeNames.put(ViewerType.TABLER, "table");
        viewerNodeNames.put(ViewerType.INFOVIEWER, "info");
        viewerNodeNames.put(ViewerType.TABLERSIMPLE, "tablesimple");
        viewerNodeNames.put(ViewerType.MAPVIEWER, "map");
        viewerNodeNames.put(ViewerType.DECAYPATHVIEWER, "decaypath");

        viewerStateClasses = new EnumMap<ViewerType, Class<? extends ViewerState>>(ViewerType.class);
        viewerStateClasses.put(ViewerType.PLOTTER, PlotterState.class);
        viewerStateClasses.put(ViewerType.TABLER, TablerState.class);
        viewerStateClasses.put(ViewerType.INFOVIEWER, InfoViewerState.class);
        viewerStateClasses.put(ViewerType.TABLERSIMPLE, TablerSimpleState.class);
        viewerStateClasses.put(ViewerType.MAPVIEWER, MapViewerState.class);
        viewerStateClasses.put(ViewerType.DECAYPATHVIEWER, DecayPathState.class);
    }

    /**
     * equals rather than isAssignableFrom means only the exact RendererState class is handled, not
     * subclasses.
     */
    @Override
    public boolean canConvert(Class type)
    {
        return RendererState.class.equals(type);
    }

    /**
     * A connection failure counts as "not present", so the node is treated as one whose data must
     * be stored; the message is also recorded when a context is given.
     */
    private static boolean nodePresentInReferenceConnections(
            JanisReadConnections referenceReadConnections, AbsoluteRefs refs,
            JanisXMLContext janisContext)
    {
        try {
            return referenceReadConnections.isJanisNodePresent(refs);
        } catch (JanisConnectionException e) {
            if (janisContext != null)
                janisContext.addErrorMessage(e.getMessage());
            logger.error(
                    "JanisConnectionException while looking for [" + refs.toCodeString() + "]",
                    e);
            return false;
        }
    }

    /**
     * Collects, sorted by refs, the operand nodes that are absent from the reference connections
     * and fail isMarshallableNode, which is the same test marshal throws a ConversionException on;
     * tabs are visited one by one rather than merged.
     */
    public static SortedMap<AbsoluteRefs, Data> checkCanMarshall(RendererState rs,
            JanisReadConnections referenceReadConnections)
    {
        SortedMap<AbsoluteRefs, Data> nonMarshallableNodes = new TreeMap<AbsoluteRefs, Data>();

        for(String vk : rs.getDisplayedTabs()) {
            ViewerState vs = rs.getViewerState(vk);
            for(Map.Entry<AbsoluteRefs, ? extends Producer> en : vs.getDisplayedProducers().entrySet()) {
                AbsoluteRefs refs = en.getKey();
                Producer producer = en.getValue();
                List<AbsoluteRefs> operandsRefsDependencyOrder = new ArrayList<AbsoluteRefs>();
                Map<AbsoluteRefs, Data> operandsMap = new HashMap<AbsoluteRefs, Data>();
                // Fills operandsRefsDependencyOrder with the producer's operand refs in dependency
                // order and operandsMap with their data.
                ViewerStateXStreamConverterBase.marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, producer);
                for(AbsoluteRefs subrefs : operandsRefsDependencyOrder) {
                    if (!nonMarshallableNodes.containsKey(refs) &&
                        !nodePresentInReferenceConnections(referenceReadConnections, subrefs, null)) {
                        Data node = operandsMap.get(subrefs);
                        if (!ViewerStateXStreamConverterBase.isMarshallableNode(node)) {
                            nonMarshallableNodes.put(subrefs, node);
                        }
                    }
                }
            }
        }
        return nonMarshallableNodes;
    }


    /**
     * <pre>
     * Marshals the data of nodes not present in referenceReadConnections;
     * nodes present there but not displayed are only referenced.
     * </pre>
     */
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer,
            MarshallingContext context)
    {
        // Both values come from the DataHolder filled by RendererStateXStreamHelper.marshal; any
        // other caller must put them under the same keys.
        final JanisXMLContext janisContext =
                (JanisXMLContext) context.get(RendererStateXStreamHelper.CONTEXT_JANIS_CONTEXT);

        JanisReadConnections referenceReadConnections =
                (JanisReadConnections) context.get(RendererStateXStreamHelper.CONTEXT_MARSHAL_REFERENCE_CONNECTIONS);

        final RendererState rs = (RendererState) source;

        // Attributes
        writer.addAttribute("version", Versions.getVersionSource());
        // Because of the timestamp, two marshals of the same state never produce byte-identical
        // output unless they fall on the same stamp.
        writer.addAttribute("timestamp", TimeToolbox.getCurrentDateStamp());

        // consolidate all producers in a TreeMap, to be sorted.
        final SortedMap<AbsoluteRefs, Producer> displayedProducers = new TreeMap<AbsoluteRefs, Producer>();
        for(String vk : rs.getDisplayedTabs()) {
            ViewerState vs = rs.getViewerState(vk);
            displayedProducers.putAll(vs.getDisplayedProducers());
        }

        // OPERANDS AND DEFINITIONS
        final List<AbsoluteRefs> nodesToReferenceDependencyOrder = new ArrayList<AbsoluteRefs>();
        final Map<AbsoluteRefs, Data> nodesToMarshall = new HashMap<AbsoluteRefs, Data>();

        for ( final Map.Entry<AbsoluteRefs, Producer> en : displayedProducers.entrySet()) {
            final Producer producer = en.getValue();
            List<AbsoluteRefs> operandsRefsDependencyOrder = new ArrayList<AbsoluteRefs>();
            Map<AbsoluteRefs, Data> operandsMap = new HashMap<AbsoluteRefs, Data>();
            ViewerStateXStreamConverterBase.marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, producer);
            for ( final AbsoluteRefs subrefs : operandsRefsDependencyOrder) {
                // Each operand is handled once even when several producers share it.
                if( !nodesToReferenceDependencyOrder.contains(subrefs)) {

                    // Three cases: an absent, marshallable operand goes into both the list and the
                    // map, so its data is written; an operand present in the references but not
                    // displayed goes only into the list, so only its refs are written; one present
                    // and displayed is not written here at all.
                    if( !nodePresentInReferenceConnections(referenceReadConnections, subrefs, janisContext)) {
                        final Data node = operandsMap.get(subrefs);
                        if(ViewerStateXStreamConverterBase.isMarshallableNode(node)) {
                            nodesToReferenceDependencyOrder.add(subrefs);
                            nodesToMarshall.put(subrefs, node);
                        }
                        else {
                            // A single unstorable node aborts the whole marshal, and some output
                            // may already have gone to the writer.
                            throw new ConversionException("Node ["+ subrefs.toCodeString()+"] cannot be stored (a "+
                                    node.getClass().getSimpleName() +")");
                        }
                    }
                    else //present in read Connections
                        if( !displayedProducers.containsKey(subrefs))
                            nodesToReferenceDependencyOrder.add(subrefs);
                }
            }
        }
        // MARSHALL NODES
        if ( !nodesToReferenceDependencyOrder.isEmpty()) {
            writer.startNode("selectiontree");
            for ( AbsoluteRefs refs : nodesToReferenceDependencyOrder) {
                writer.startNode("data");
                marshallRefsAsAttribute(writer, context, refs);
                final Data data = nodesToMarshall.get(refs);
                // Referenced-only nodes have no map entry, so their data element carries just the
                // refs attribute and no children.
                if (data != null)
                    context.convertAnother(data);
                writer.endNode();
            }
            writer.endNode();
        }

        // VIEWERS
        for (String vk : rs.getDisplayedTabs()) {
            ViewerState vs = rs.getViewerState(vk);
            ViewerType vt = vs.getViewerType();
            String nodeName = viewerNodeNames.get(vt);
            if (nodeName != null) {
                writer.startNode(nodeName);
                context.convertAnother(vs);
                writer.endNode();
            } else {
                throw new IllegalStateException("Unsupported ViewerType : " + vt);
            }
        }
    }

    /**
     * <pre>
     * Unmarshals the selection tree and the viewers.
     *
     * readWriteConnections ==> takes readConnections and writableConnections at the same time
     * </pre>
     */
    @Override
    public Object unmarshal(HierarchicalStreamReader reader,
            UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException    {
        // Fetched under the key that RendererStateXStreamHelper.unmarshal fills.
        final JanisReadWriteConnections readWriteConnections = (JanisReadWriteConnections)
                context.get(RendererStateXStreamHelper.CONTEXT_UNMARSHAL_WRITABLE_CONNECTIONS);
        // Attributes
        String xmlVersion = reader.getAttribute("version");
        // A file without a version attribute skips the check silently; an older or equal version
        // (-1 or 0) is accepted, a newer one (1) warns, and any other comparison result warns that
        // the version was not checked.
        if (xmlVersion != null) {
            switch(Versions.compareVersionSource(xmlVersion))  {
            case -1:
            case 0:
                break;
            case 1:
                janisContext.addWarningMessage("File produced by a newer JANIS version");
                break;
            default:
                janisContext.addWarningMessage("Version of file not checked");
            }
        }

        final RendererState result = new RendererState();

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            final String nodeName = reader.getNodeName();
            if ("selectiontree".equals(nodeName)) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    final String treeNodeName = reader.getNodeName();
                    if ("data".equals(treeNodeName)) {
                        try {
                            RelativesRefs relRefs = unmarshalRelRefsAsAttribute(reader, context);
                            Data data;
                            // A data element with children carries stored node data; an empty one
                            // is only a reference and is resolved by unmarshalFindProducer
                            // instead.
                            if (reader.hasMoreChildren())
                                data = ViewerStateXStreamConverterBase.unmarshalData(reader, context, relRefs);
                            else
                                data = ViewerStateXStreamConverterBase.unmarshalFindProducer(context, relRefs);
                            // The tree entry is looked up by the data's origin refs; a connection
                            // or XML failure drops only this entry and adds an error message.
                            final AbsoluteRefsProducerBitsSet arpbs = readWriteConnections.getTree(data.getOriginRefs());
                            result.getTreeModel().add(arpbs);
                        } catch (JanisConnectionException e) {
                            janisContext.addErrorMessage(e.getMessage());
                        } catch (JanisXMLException e) {
                            janisContext.addErrorMessage(e.getMessage());
                        }
                    } else
                        janisContext.addWarningMessage("Ignored node : [" + treeNodeName + "]");

                    // moveUp runs for every child, whatever branch was taken, so the reader stays
                    // level with the moveDown above.
                    reader.moveUp();
                }
            } else {
                try {
                    ViewerState vs = null;
                    // Maps the element name back to a type through viewerNodeNames, then to the
                    // state class to convert into; an unmatched name leaves vs null.
                    for (ViewerType vt : ViewerType.values()) {
                        if (nodeName.equals(viewerNodeNames.get(vt))) {
                            vs = (ViewerState) janisConvertAnother(context, viewerStateClasses.get(vt));
                            break;
                        }
                    }
                    if (vs == null)
                        janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
                    else
                        result.addViewerState(vs);
                } catch (JanisXMLException e) {
                    // A viewer that fails to convert is dropped with a warning, and the remaining
                    // viewers still load.
                    janisContext.addWarningMessage("Viewer " + nodeName + " not restored");
                }
            }

            reader.moveUp();
        }
        // The file fails as a whole only when no viewer was restored; for example, a file whose
        // only viewer element failed to convert throws here.
        if(result.getDisplayedTabs().isEmpty())
            throw new JanisXMLException("No viewer restored");

        // Runs only after every child has been read, so the tree model sees all restored viewers.
        result.initTreeModelWithViewers(readWriteConnections);
        return result;
    }
}
