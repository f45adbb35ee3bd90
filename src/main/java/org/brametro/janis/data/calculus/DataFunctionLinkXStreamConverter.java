/*
 * Converts a DataFunctionLink by handing both directions to the inherited operand helpers, so a
 * link is written and read in the same form it has when nested inside other computed nodes.
 * canConvert matches the exact class only. DataFunctionLinkDirectXStreamConverter reuses this
 * marshal and unmarshal and only overrides canConvert.
 */
package org.brametro.janis.data.calculus;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * &lt;internallink refs="..."/&gt;: the relative refs of the link.
 */
public class DataFunctionLinkXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionLink.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeOperand(writer, (DataFunction) obj);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        return readOperand(reader);
    }
}
