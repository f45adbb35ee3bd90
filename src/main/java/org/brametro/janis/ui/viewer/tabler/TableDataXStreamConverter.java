/*
 * Converts a table data object to and from XML for a saved tabler. Writing is delegated to the
 * layered support class. Reading needs a TablerState in the context and resolves the refs
 * attribute to a data through the viewer state converter. It wraps that data in a cached table
 * producer, then reads the title and layer children.
 */
package org.brametro.janis.ui.viewer.tabler;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.Data;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.RenderDataLayeredXStreamSupport;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.ui.viewer.tabler.layers.TableDataLayer;
import org.brametro.janis.view.table.CachedTableProducer;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * Writes a TableData as its refs (attribute), its manual title and its valid layers. On reading,
 * the data is looked up in the connections and added to the TablerState put in the context under
 * "tablerState"; a data with no layer read gets its default layer.
 */
public class TableDataXStreamConverter extends RenderDataLayeredXStreamSupport
{
    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type)
    {
        return TableData.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        marshalRenderDataLayered((TableData) source, writer, context);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException
    {
        // The caller that restores the tabler puts this in the context; without it the data has
        // nowhere to go.
        TablerState tablerState = (TablerState) context.get("tablerState");
        if (tablerState == null)
            throw new JanisXMLException("No tabler to restore the data in");
        RelativesRefs relRefs = unmarshalRelRefsAsAttribute(reader, context);
        Data data = ViewerStateXStreamConverterBase.unmarshalFindProducer(context, relRefs);
        // Only data that implement TableProducer can be tabled. Any other data stops the whole
        // read with an exception.
        if (!(data instanceof TableProducer))
            throw new JanisXMLException("Data [" + relRefs.toShortString() + "] cannot be tabled");
        TableData result;
        try
        {
            // Built with the data's own refs, not the relative refs read. A TablingException from
            // the constructor is turned into a JanisXMLException whose message holds the short
            // refs.
            result = new TableData(data.getRefs(), tablerState, new CachedTableProducer((TableProducer) data));
        }
        catch (TablingException e)
        {
            throw new JanisXMLException("Cannot table [" + relRefs.toShortString() + "]", e);
        }
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if ("title".equals(nodeName))
                result.setManualTitle(reader.getValue());
            else if ("layer".equals(nodeName))
            {
                // Put under "tableData" just before each layer is converted, so the layer
                // converter can reach its owner through the context.
                context.put("tableData", result);
                janisConvertAnother(context, TableDataLayer.class);
            }
            else
                janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
            reader.moveUp();
        }
        // If the XML holds only a title, the count is 0 here and one initialized layer is added.
        if (result.getLayersCount() == 0)
            result.addInitializedLayer();
        return result;
    }
}
