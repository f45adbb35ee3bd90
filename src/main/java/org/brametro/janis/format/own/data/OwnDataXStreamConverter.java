/*
 * Converts own pasted data to and from XML for XStream. marshal writes the name, the chosen
 * separators, the merge flag, one column node per column definition and one line node per raw text
 * line; the parsed table itself is not written. unmarshal reads those back and hands columns,
 * lines and separators to the OwnDataTable constructor, which builds the table again. A saved file
 * therefore keeps only the raw text, which is parsed anew on each read. A bad attribute or a table
 * error becomes a JanisXMLException.
 */
package org.brametro.janis.format.own.data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.own.filters.OwnDataColumnDefinition;
import org.brametro.janis.format.own.filters.OwnDataColumnType;
import org.brametro.janis.format.own.filters.OwnDataException;
import org.brametro.janis.format.own.filters.OwnDataSeparator;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.brametro.math.units.UnknowUnitException;

/**
 * (De)serializer for {@link OwnData}: its name, separators, columns definitions and the text
 * lines, from which the table is built again when read.
 * 
 * <pre>
 * &lt;owndata name="..." separators="TAB,SPACE" mergeSeparators="true"&gt;
 *   &lt;column type="VARIABLE" variable="E" unit="eV"/&gt;
 *   &lt;line&gt;1.0 2.0&lt;/line&gt;
 * &lt;/owndata&gt;
 * </pre>
 */
public class OwnDataXStreamConverter extends JanisXStreamConverterBase
{
    @Override
    public boolean canConvert(Class clz)
    {
        // The class must match exactly, so subclasses of OwnData are not handled by this
        // converter.
        return OwnData.class.equals(clz);
    }

    @Override
    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        OwnData data = (OwnData) obj;
        OwnDataTable table = data.getOwnDataTable();
        writer.addAttribute("name", data.getOwnDataName());
        StringBuilder sb = new StringBuilder();
        // Separators are joined by enum name: TAB and SPACE give "TAB,SPACE", and an empty set
        // writes an empty string.
        for (OwnDataSeparator sep : table.getSeparators())
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(sep.name());
        }
        writer.addAttribute("separators", sb.toString());
        writer.addAttribute("mergeSeparators", Boolean.toString(table.isMergeSeparators()));
        for (OwnDataColumnDefinition col : table.getColumnsDefs())
        {
            writer.startNode("column");
            writer.addAttribute("type", col.getType().name());
            // An absent variable or unit writes no attribute, and unmarshalColumn reads an absent
            // attribute back as null.
            if (col.getVariable() != null)
            {
                // The variable is stored by its name() and read back with Variable.valueOf, so
                // both must agree.
                writer.addAttribute("variable", col.getVariable().name());
            }
            if (col.getUnit() != null)
            {
                // The unit is stored by symbol and must parse back through Units.parseUnit when
                // read.
                writer.addAttribute("unit", col.getUnit().getSymbol());
            }
            writer.endNode();
        }
        for (String line : table.getLines())
        {
            writer.startNode("line");
            writer.setValue(line);
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException
    {
        String name = reader.getAttribute("name");
        if (name == null)
        {
            throw new JanisXMLException("Missing attribute [name] in node [" + reader.getNodeName() + "]");
        }
        EnumSet<OwnDataSeparator> separators = EnumSet.noneOf(OwnDataSeparator.class);
        String separatorsStr = reader.getAttribute("separators");
        if (separatorsStr != null)
        {
            for (String sep : separatorsStr.split(","))
            {
                // Splitting "" gives one empty piece, which is skipped here, so an empty
                // separators attribute reads as no separator.
                if (sep.length() > 0)
                {
                    try
                    {
                        separators.add(OwnDataSeparator.valueOf(sep));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // One unknown name fails the whole read rather than being dropped.
                        throw new JanisXMLException("Unknown separator [" + sep + "]", e);
                    }
                }
            }
        }
        // A missing attribute parses as false.
        boolean mergeSeparators = Boolean.parseBoolean(reader.getAttribute("mergeSeparators"));
        List<OwnDataColumnDefinition> columns = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        // Children may come in any order and nodes of other names are skipped; column nodes keep
        // their document order in the array passed on.
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            if ("column".equals(reader.getNodeName()))
            {
                columns.add(unmarshalColumn(reader));
            }
            else if ("line".equals(reader.getNodeName()))
            {
                lines.add(reader.getValue());
            }
            // Each moveDown needs its moveUp, skipped nodes included, or the reader loses its
            // place in the tree.
            reader.moveUp();
        }
        try
        {
            // Building the table is where the lines are cut into cells; an OwnDataException from
            // it is wrapped with the data name.
            OwnDataTable table = new OwnDataTable(columns.toArray(new OwnDataColumnDefinition[columns.size()]), lines, separators, mergeSeparators);
            return new OwnData(name, table);
        }
        catch (OwnDataException e)
        {
            throw new JanisXMLException("Cannot read own data [" + name + "]", e);
        }
    }

    private OwnDataColumnDefinition unmarshalColumn(HierarchicalStreamReader reader) throws JanisXMLException
    {
        String typeStr = reader.getAttribute("type");
        String variableStr = reader.getAttribute("variable");
        String unitStr = reader.getAttribute("unit");
        // Only type is required; variable and unit may be missing.
        if (typeStr == null)
        {
            throw new JanisXMLException("Missing attribute [type] in column");
        }
        try
        {
            OwnDataColumnType type = OwnDataColumnType.valueOf(typeStr);
            Variable variable = variableStr == null ? null : Variable.valueOf(variableStr);
            Unit unit = unitStr == null ? null : Units.getInstance().parseUnit(unitStr);
            return new OwnDataColumnDefinition(type, variable, unit);
        }
        catch (IllegalArgumentException e)
        {
            // valueOf throws IllegalArgumentException for an unknown type or variable name, so
            // both cases end here.
            throw new JanisXMLException("Bad column [type=" + typeStr + ", variable=" + variableStr + "]", e);
        }
        catch (UnknowUnitException e)
        {
            throw new JanisXMLException("Cannot parse unit [" + unitStr + "]", e);
        }
    }
}
