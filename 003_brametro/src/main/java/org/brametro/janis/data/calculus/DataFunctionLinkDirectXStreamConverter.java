package org.brametro.janis.data.calculus;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * &lt;link refs="..."/&gt;: the absolute refs of the target.
 */
public class DataFunctionLinkDirectXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionLinkDirect.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeOperand(writer, (DataFunctionLinkDirect) obj);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        return readOperand(reader);
    }
}
