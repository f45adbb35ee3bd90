/*
 * Converts a Variable to and from the text of an XML element for XStream. The enum constant name
 * is written as the value, and reading trims the text and looks the constant up, turning an
 * unknown name into a JanisXMLException.
 */
package org.brametro.janis.data;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;

/**
 * (De)serializer for {@link Variable variables}: the name of the constant as text.
 */
public class VariableXStreamConverter extends JanisXStreamConverterBase {

    public boolean canConvert(Class clz) {
        return Variable.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.setValue(((Variable) obj).name());
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        String name = reader.getValue();
        try {
            // Trimming tolerates whitespace or line breaks around the name, but the case must
            // still match the constant exactly.
            return Variable.valueOf(name.trim());
        } catch (IllegalArgumentException e) {
            throw new JanisXMLException("Unknown variable [" + name + "]", e);
        }
    }
}
