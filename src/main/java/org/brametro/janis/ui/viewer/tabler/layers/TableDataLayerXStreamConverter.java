/*
 * Converts a TableDataLayer to and from XML through XStream. Writing is left to the shared layer
 * marshalling. Reading needs the enclosing TableData to be put into the unmarshalling context
 * under "tableData" first. It builds an empty layer on that data, restores each "variable" child
 * node into the layer, and turns any other child into a warning instead of failing.
 */
package org.brametro.janis.ui.viewer.tabler.layers;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.ui.viewer.RenderDataLayerXStreamReader;
import org.brametro.janis.ui.viewer.RenderDataLayerXStreamSupport;
import org.brametro.janis.ui.viewer.tabler.TableData;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * Writes a TableDataLayer as its fixed values ("variable" nodes). On reading, the layer is added
 * to the TableData put in the context under "tableData".
 */
public class TableDataLayerXStreamConverter extends RenderDataLayerXStreamSupport
{
    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type)
    {
        // An exact class match, so subclasses of TableDataLayer are not picked by this converter.
        return TableDataLayer.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        marshalRenderDataLayer((TableDataLayer) source, writer, context);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException
    {
        TableData tableData = (TableData) context.get("tableData");
        // Without the parent data no layer can be built, so reading fails here rather than
        // returning a detached layer.
        if (tableData == null)
            throw new JanisXMLException("No data to restore the layer in");
        TableDataLayer result = new TableDataLayer(tableData);
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            if ("variable".equals(reader.getNodeName()))
                RenderDataLayerXStreamReader.unmarshalVariableNode(result, reader, context);
            else
                janisContext.addWarningMessage("Ignored node : [" + reader.getNodeName() + "]");
            // Each moveDown is paired with this moveUp, so the reader is back on the layer node
            // for the next hasMoreChildren test.
            reader.moveUp();
        }
        return result;
    }
}
