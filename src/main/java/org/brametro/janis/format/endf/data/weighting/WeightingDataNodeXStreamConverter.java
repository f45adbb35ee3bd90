/*
 * Writes a WeightingDataNode as attributes plus two children, spectrum and groups, and reads it
 * back. Each child carries its class name, which unmarshal loads before handing the child to
 * XStream for conversion. Source refs are saved as relative refs with the connection id cleared.
 * On reading, they become a DataFunctionLink, and the node is built without averages, so it
 * computes them from the linked source when they are first asked for.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionLinkDirect;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * (De)serializer for {@link WeightingDataNode}: its label, the refs of its source data, its
 * variables and precision, its spectrum parameters and group set. The averages are computed
 * again from the source when read back.
 *
 * <pre>
 * &lt;weighting label="..." source="..." variable="E" spectrumVariable="E" precision="1e-5"&gt;
 *   &lt;spectrum class="spectrumMaxwell"&gt;...&lt;/spectrum&gt;
 *   &lt;groups class="groupsUniform"&gt;...&lt;/groups&gt;
 * &lt;/weighting&gt;
 * </pre>
 */
public class WeightingDataNodeXStreamConverter extends JanisXStreamConverterBase
{
    @Override
    public boolean canConvert(Class clz)
    {
        // The match is on the exact class, so subclasses of WeightingDataNode are not taken.
        return WeightingDataNode.class.equals(clz);
    }

    @Override
    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        WeightingDataNode node = (WeightingDataNode) obj;
        WeightingParameters parameters = node.getWeightingParameters();
        // getSourceData already resolves a link read from a session to its target data.
        DataFunction source = node.getSourceData();
        RelativesRefs sourceRefs;
        if (source instanceof DataFunctionLinkDirect)
        {
            // For a direct link, the refs of its target are saved instead of the refs of the link
            // itself.
            sourceRefs = new RelativesRefs(((DataFunctionLinkDirect) source).getTargetRefs());
        }
        else
        {
            sourceRefs = new RelativesRefs(source.getRefs());
        }
        // With the connection id cleared, the saved refs name no connection.
        sourceRefs.setConnectionId(null);
        writer.addAttribute("label", node.getLabel());
        writer.addAttribute("source", codeRefs(sourceRefs));
        writer.addAttribute("variable", parameters.getVariable().name());
        writer.addAttribute("spectrumVariable", parameters.getSpectrumVariable().name());
        // Double.toString gives text that parseDouble reads back to the same value.
        writer.addAttribute("precision", Double.toString(parameters.getPrecision()));
        writer.startNode("spectrum");
        // The class attribute is what unmarshal resolves with Class.forName, so it is written
        // before the content is converted.
        writer.addAttribute("class", mapper(parameters.getSpectrumParameters().getClass()));
        context.convertAnother(parameters.getSpectrumParameters());
        writer.endNode();
        writer.startNode("groups");
        writer.addAttribute("class", mapper(parameters.getGroupSet().getClass()));
        context.convertAnother(parameters.getGroupSet());
        writer.endNode();
    }

    /**
     * The class name the spectrum or groups node is read back with.
     */
    private static String mapper(Class<?> clz)
    {
        // The full binary name, so that Class.forName can find the class again.
        return clz.getName();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException
    {
        String label = required(reader, "label");
        RelativesRefs sourceRefs = parseRelativesRefs(required(reader, "source"));
        Variable variable;
        Variable spectrumVariable;
        double precision;
        try
        {
            // valueOf throws IllegalArgumentException on an unknown name, and parseDouble throws
            // NumberFormatException, which is a subclass, so the single catch covers all three
            // attributes.
            variable = Variable.valueOf(required(reader, "variable"));
            spectrumVariable = Variable.valueOf(required(reader, "spectrumVariable"));
            precision = Double.parseDouble(required(reader, "precision"));
        }
        catch (IllegalArgumentException e)
        {
            throw new JanisXMLException("Bad attribute in node [" + reader.getNodeName() + "] : " + e.getMessage(), e);
        }
        // Both stay null until their child is read; if either is still missing after the loop, the
        // read fails.
        SpectrumParameters<?> spectrumParameters = null;
        GroupSet groupSet = null;
        // Children may come in any order, and a repeated child replaces the earlier one. A child
        // with another name is ignored, but it still needs a class attribute that loads.
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            Class<?> clz;
            try
            {
                // The class is loaded with this converter's class loader and is not initialized.
                clz = Class.forName(required(reader, "class"), false, WeightingDataNodeXStreamConverter.class.getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
                throw new JanisXMLException("Unknown class in node [" + reader.getNodeName() + "]", e);
            }
            if ("spectrum".equals(reader.getNodeName()))
            {
                // The class is checked before conversion, so the attribute can only name a
                // SpectrumParameters type.
                if (!SpectrumParameters.class.isAssignableFrom(clz))
                {
                    throw new JanisXMLException("Bad class in node [" + reader.getNodeName() + "]");
                }
                spectrumParameters = (SpectrumParameters<?>) context.convertAnother(null, clz);
            }
            else if ("groups".equals(reader.getNodeName()))
            {
                if (!GroupSet.class.isAssignableFrom(clz))
                {
                    throw new JanisXMLException("Bad class in node [" + reader.getNodeName() + "]");
                }
                groupSet = (GroupSet) context.convertAnother(null, clz);
            }
            // Each moveDown is paired with a moveUp, so the reader ends back on the weighting
            // node.
            reader.moveUp();
        }
        if (spectrumParameters == null || groupSet == null)
        {
            throw new JanisXMLException("Missing spectrum or groups in weighting [" + label + "]");
        }
        WeightingParameters parameters = new WeightingParameters(spectrumParameters, groupSet, variable, spectrumVariable, precision);
        // A null weighted function makes the node compute its averages from the link on first
        // request.
        return new WeightingDataNode(label, new DataFunctionLink(sourceRefs), parameters, null);
    }

    private static String required(HierarchicalStreamReader reader, String name) throws JanisXMLException
    {
        // Only an absent attribute fails here; an empty value is returned as it is.
        String value = reader.getAttribute(name);
        if (value == null)
        {
            throw new JanisXMLException("Missing attribute [" + name + "] in node [" + reader.getNodeName() + "]");
        }
        return value;
    }
}
