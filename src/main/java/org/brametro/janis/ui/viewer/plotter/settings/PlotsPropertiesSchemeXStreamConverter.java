/*
 * Converts a plot properties scheme to and from XML through XStream. marshal writes one row
 * element for each index up to getMaxRowNumber. unmarshal builds a fresh scheme and fills it from
 * those elements in document order. Colors and strokes go through XMLHelpers and marks through
 * PlotMark, so each attribute is written and read with a matching pair of helpers.
 */
package org.brametro.janis.ui.viewer.plotter.settings;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.view.plot.PlotMark;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;
import org.brametro.janis.xml.XMLHelpers;

/**
 * Writes a PlotsPropertiesScheme as one &lt;row color="..." stroke="..." mark="..."/&gt; per row.
 * On reading, the parent settings is taken from the context, where the settings converter puts
 * it, and the name is the element's.
 */
public class PlotsPropertiesSchemeXStreamConverter extends JanisXStreamConverterBase
{
    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type)
    {
        // Only an exact class match is accepted, so subclasses of PlotsPropertiesScheme are not
        // handled by this converter.
        return PlotsPropertiesScheme.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        PlotsPropertiesScheme scheme = (PlotsPropertiesScheme) source;
        // Rows 0 to getMaxRowNumber() - 1 are written in order. A row's position in the output is
        // its only index, since no attribute carries it.
        for (int i = 0; i < scheme.getMaxRowNumber(); i++)
        {
            writer.startNode("row");
            writer.addAttribute("color", XMLHelpers.colorToString(scheme.getColor(i)));
            writer.addAttribute("stroke", XMLHelpers.strokeToString(scheme.getStroke(i)));
            writer.addAttribute("mark", PlotMark.code(scheme.getMark(i)));
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException
    {
        // The parent is read from the shared unmarshalling context, so this must run inside the
        // settings converter's unmarshal, after that converter has put the parent under this key.
        AbstractSettings parent = (AbstractSettings) context.get("AbstractSettings.parent");
        PlotsPropertiesScheme result = new PlotsPropertiesScheme(parent, reader.getNodeName());
        // Cleared first so the result holds only the rows read below.
        result.clear();
        int row = 0;
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            if ("row".equals(reader.getNodeName()))
            {
                // row is counted only for row elements, so ignored nodes in between leave no gaps:
                // children row, other, row fill indices 0 and 1.
                result.setRow(row++, XMLHelpers.stringToColor(reader.getAttribute("color")),
                    XMLHelpers.stringToStroke(reader.getAttribute("stroke")),
                    PlotMark.decode(reader.getAttribute("mark")));
            }
            else
            {
                janisContext.addWarningMessage("Ignored node : [" + reader.getNodeName() + "]");
            }
            reader.moveUp();
        }
        return result;
    }
}
