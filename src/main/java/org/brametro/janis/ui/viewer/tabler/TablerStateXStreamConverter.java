/*
 * Reads and writes a tabler state as XStream XML. marshal puts a dataxvalues attribute on the
 * element, then writes xvar, sampler, an optional customxvalues list, an optional range, one data
 * node per table data and finally settings. unmarshal reads the children in any order into local
 * variables. It registers the new state in the context before reading them, and applies the
 * collected X parameters only once every child has been read. Unknown nodes, unparsable custom
 * values and missing data become warnings rather than failures.
 */
package org.brametro.janis.ui.viewer.tabler;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.ui.viewer.tabler.settings.TablerSettings;
import org.brametro.janis.view.table.LinSampler;
import org.brametro.janis.view.table.LogSampler;
import org.brametro.janis.view.table.NullSampler;
import org.brametro.janis.view.table.Sampler;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLDataNotFoundException;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;

/**
 * Converts a TablerState: X variable, sampler, custom X values, the range when fixed, the use of
 * the data X values (attribute), the data and the settings.
 */
public class TablerStateXStreamConverter extends ViewerStateXStreamConverterBase
{
    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type)
    {
        // Matches the exact class only, so subclasses of TablerState are not handled by this
        // converter.
        return TablerState.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        TablerState ts = (TablerState) source;
        TablingTablerParameters params = ts.getTablerParameters();
        // The attribute is added before any child node is started, because XStream writers need
        // attributes before children.
        writer.addAttribute("dataxvalues", Boolean.toString(ts.isUseXValuesFromData()));

        writer.startNode("xvar");
        context.convertAnother(params.getXVariable());
        writer.endNode();

        Sampler sampler = params.getXSampler();
        writer.startNode("sampler");
        // The type name is written for every sampler. LIN adds step, LOG adds perdecade and
        // equidistant, and any other type carries only its name, which is read back as
        // NullSampler.
        writer.addAttribute("type", sampler.getType().name());
        if (sampler instanceof LinSampler)
            writer.addAttribute("step", ValueFormat.format(((LinSampler) sampler).getStep()));
        else if (sampler instanceof LogSampler)
        {
            writer.addAttribute("perdecade", Integer.toString(((LogSampler) sampler).getNbPerDecade()));
            writer.addAttribute("equidistant", Boolean.toString(((LogSampler) sampler).isLogEquidistant()));
        }
        writer.endNode();

        // When there are no custom values the node is left out, and reading then leaves the
        // state's own custom values unchanged.
        if (!params.getCustomXValues().isEmpty())
        {
            writer.startNode("customxvalues");
            for (Value v : params.getCustomXValues())
            {
                writer.startNode("value");
                writer.setValue(ValueFormat.format(v));
                writer.endNode();
            }
            writer.endNode();
        }

        // A range is stored only in fixed mode and only when it is non-empty, so any other
        // restored state keeps its default range.
        if (ts.getRangeMode() == TablerState.RANGE_MODE_FIXED && !params.getRange().isEmpty())
        {
            writer.startNode("range");
            context.convertAnother(params.getRange());
            writer.endNode();
        }

        // Data nodes follow the order given by getTableDatasRefsOrder.
        for (AbsoluteRefs refs : ts.getTableDatasRefsOrder())
        {
            writer.startNode("data");
            context.convertAnother(ts.getTableData(refs));
            writer.endNode();
        }

        writer.startNode("settings");
        // This context key tells the settings converter which concrete settings class to handle,
        // and the same key is set before reading.
        context.put("AbstractSettings.class", TablerSettings.class);
        context.convertAnother(ts.getSettings());
        writer.endNode();
    }

    private static Sampler unmarshalSampler(HierarchicalStreamReader reader) throws JanisXMLException
    {
        String type = reader.getAttribute("type");
        try
        {
            // valueOf throws for a missing or unknown type, and parseInt throws for a missing
            // perdecade. A missing equidistant parses as false.
            switch (Sampler.Type.valueOf(type))
            {
                case LIN:
                    return new LinSampler(ValueFormat.parse(reader.getAttribute("step")));
                case LOG:
                    return new LogSampler(Integer.parseInt(reader.getAttribute("perdecade")),
                        Boolean.parseBoolean(reader.getAttribute("equidistant")));
                default:
                    return NullSampler.INSTANCE;
            }
        }
        catch (RuntimeException e)
        {
            // Any runtime failure is wrapped with the raw type text, for example "Bad sampler
            // [null]" when the attribute is absent.
            throw new JanisXMLException("Bad sampler [" + type + "]", e);
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException
    {
        TablerState result = new TablerState();
        // The state is put in the context before any child is read, so nested converters can reach
        // it.
        context.put("tablerState", result);
        // Only the exact text "false" turns this off, so a missing attribute means true.
        boolean useXValuesFromData = !"false".equals(reader.getAttribute("dataxvalues"));
        Variable xVariable = null;
        Sampler sampler = null;
        SortedSet<Value> customXValues = null;
        ValueRange range = null;
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if ("xvar".equals(nodeName))
                xVariable = (Variable) context.convertAnother(null, Variable.class);
            else if ("sampler".equals(nodeName))
                sampler = unmarshalSampler(reader);
            else if ("customxvalues".equals(nodeName))
            {
                // The TreeSet keeps the values sorted by their natural order and drops duplicates,
                // so 10, 1, 10 becomes {1, 10}.
                customXValues = new TreeSet<Value>();
                while (reader.hasMoreChildren())
                {
                    reader.moveDown();
                    try
                    {
                        customXValues.add(ValueFormat.parse(reader.getValue()));
                    }
                    catch (RuntimeException e)
                    {
                        // A bad value is skipped with a warning, and the remaining values are
                        // still read.
                        janisContext.addWarningMessage("Ignored value : [" + reader.getValue() + "]");
                    }
                    reader.moveUp();
                }
            }
            else if ("range".equals(nodeName))
                range = (ValueRange) context.convertAnother(null, ValueRange.class);
            else if ("data".equals(nodeName))
            {
                try
                {
                    // The returned object is discarded, so this node affects the state only
                    // through the context entry.
                    janisConvertAnother(context, TableData.class);
                }
                catch (JanisXMLDataNotFoundException e)
                {
                    janisContext.addWarningMessage(e.getMessage());
                }
            }
            else if ("settings".equals(nodeName))
            {
                context.put("AbstractSettings.class", TablerSettings.class);
                result.setSettings((TablerSettings) context.convertAnother(null, TablerSettings.class));
            }
            else
                janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
            // Every moveDown, including the one for an ignored node, is balanced here so the
            // reader stays on the state element.
            reader.moveUp();
        }
        // The state is rejected when no displayed data refs resulted, and this check runs before
        // the X parameters are applied.
        if (result.getDisplayedRefs().isEmpty())
            throw new JanisXMLException("Nothing restored");
        // X parameters are set after the loop, so the order of children in the XML does not
        // matter, and absent ones keep the state's defaults.
        if (xVariable != null)
            result.setXAxisVariable(xVariable);
        result.setUseXValuesFromData(useXValuesFromData);
        if (sampler != null)
            result.setXSampler(sampler);
        if (customXValues != null)
            result.setCustomXValues(customXValues);
        if (range != null)
            result.setRange(range);
        return result;
    }
}
