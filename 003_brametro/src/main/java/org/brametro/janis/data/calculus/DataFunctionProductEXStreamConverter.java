package org.brametro.janis.data.calculus;

import java.util.List;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * &lt;product_E&gt; with the link of the data multiplied by E.
 */
public class DataFunctionProductEXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionProductE.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataFunctionProductE p = (DataFunctionProductE) obj;
        writer.startNode("product_E");
        writeOperand(writer, p.getDataLink());
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        List<DataFunction> ops = readOperands(reader);
        if (ops.size() != 1 || !(ops.get(0) instanceof DataFunctionLink)) {
            throw new JanisXMLException("[product_E] needs one internal link");
        }
        return new DataFunctionProductE((DataFunctionLink) ops.get(0));
    }
}
