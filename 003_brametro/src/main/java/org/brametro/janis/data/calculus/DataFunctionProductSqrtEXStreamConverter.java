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
 * &lt;product_sqrt_E&gt; with the link of the data multiplied by sqrt(E).
 */
public class DataFunctionProductSqrtEXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionProductSqrtE.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataFunctionProductSqrtE p = (DataFunctionProductSqrtE) obj;
        writer.startNode("product_sqrt_E");
        writeOperand(writer, p.getDataLink());
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        List<DataFunction> ops = readOperands(reader);
        if (ops.size() != 1 || !(ops.get(0) instanceof DataFunctionLink)) {
            throw new JanisXMLException("[product_sqrt_E] needs one internal link");
        }
        return new DataFunctionProductSqrtE((DataFunctionLink) ops.get(0));
    }
}
