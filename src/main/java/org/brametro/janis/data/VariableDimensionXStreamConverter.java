/*
 * Converts VariableDimension objects to and from XML attributes for XStream. Marshal writes the
 * variable's enum constant name and the unit's symbol. Unmarshal reads both back, parses the
 * symbol through the shared Units instance and rebuilds the dimension, reporting every failure as
 * a JanisXMLException.
 */
package org.brametro.janis.data;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.brametro.math.units.UnknowUnitException;

/**
 * (De)serializer for {@link VariableDimension variable dimensions}: attributes variable (name of
 * the constant) and unit (symbol).
 */
public class VariableDimensionXStreamConverter extends JanisXStreamConverterBase {

    /**
     * Exact class match, so subclasses of VariableDimension are left to other converters.
     */
    public boolean canConvert(Class clz) {
        return VariableDimension.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        VariableDimension vd = (VariableDimension) obj;
        // The constant name, not the symbol, is written so that Variable.valueOf can find the
        // constant again when reading.
        writer.addAttribute("variable", vd.getVariable().name());
        writer.addAttribute("unit", vd.getUnit().getSymbol());
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        String variable = reader.getAttribute("variable");
        String unit = reader.getAttribute("unit");
        // Both attributes are required, and the message shows which one came back null.
        if (variable == null || unit == null) {
            throw new JanisXMLException("Incomplete variable dimension (variable=" + variable + ", unit=" + unit + ")");
        }
        try {
            Unit u = Units.getInstance().parseUnit(unit);
            return new VariableDimension(Variable.valueOf(variable), u);
        } catch (UnknowUnitException e) {
            throw new JanisXMLException("Cannot parse unit [" + unit + "]", e);
        } catch (IllegalArgumentException e) {
            throw new JanisXMLException("Unknown variable [" + variable + "]", e);
        }
    }
}
