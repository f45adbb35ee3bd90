package org.brametro.janis.ui.viewer;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

import org.brametro.janis.data.Variable;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueMinMax;

/**
 * Reads back what RenderDataLayerXStreamSupport writes: a "variable" node holding a variable and,
 * as text, the value it is fixed to (a single value, or a range "[min, max]").
 */
public final class RenderDataLayerXStreamReader {

    private RenderDataLayerXStreamReader() {
    }

    /**
     * Reads the variable node the reader is on and fixes the variable of the layer to its value.
     */
    public static void unmarshalVariableNode(RenderDataLayer layer, HierarchicalStreamReader reader,
                                             UnmarshallingContext context) throws JanisXMLException {
        // The variable is read first, so it can be named in every error message below.
        Variable v = (Variable) context.convertAnother(null, Variable.class);
        String text = reader.getValue();
        if (text == null || text.trim().length() == 0)
            throw new JanisXMLException("No value for variable [" + v + "]");
        AbstractValue value;
        try {
            value = parseValue(text.trim());
        } catch (RuntimeException e) {
            throw new JanisXMLException("Cannot read value [" + text + "] of variable [" + v + "]", e);
        }
        // The layer must already have parameters, because hasVariable is called on them directly.
        RenderingDataParameters params = layer.getRenderingDataParameters();
        if (!params.hasVariable(v))
            throw new JanisXMLException("Variable [" + v + "] is not a variable of the data");
        params.fixVariableValue(v, value);
    }

    /** A single value, or a range written "[min, max]". */
    public static AbstractValue parseValue(String text) {
        // Both brackets are needed to read a range. Text with only one bracket is parsed as a
        // single value.
        if (text.startsWith("[") && text.endsWith("]")) {
            String inner = text.substring(1, text.length() - 1);
            // Splits at the first comma. For example "[a, b]" gives inner "a, b", with min parsed
            // from "a" and max from "b".
            int comma = inner.indexOf(',');
            if (comma < 0) throw new IllegalArgumentException("Bad range [" + text + "]");
            return new ValueMinMax(ValueFormat.parse(inner.substring(0, comma).trim()),
                ValueFormat.parse(inner.substring(comma + 1).trim()));
        }
        return ValueFormat.parse(text);
    }
}
