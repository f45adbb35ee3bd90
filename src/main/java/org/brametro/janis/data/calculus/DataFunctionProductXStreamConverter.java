/*
 * Converts DataFunctionProduct to and from a product node with name and coef attributes, followed
 * by the operands, which the inherited helpers write and read in order. Operand order matters,
 * because the product's unit is built from the operands in that order.
 */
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
 * &lt;product name coef&gt; with the links of the operands.
 */
public class DataFunctionProductXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionProduct.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataFunctionProduct p = (DataFunctionProduct) obj;
        writer.startNode("product");
        writer.addAttribute("name", p.getName());
        // Double.toString gives text that Double.parseDouble reads back as the same double, so
        // coef survives a round trip.
        writer.addAttribute("coef", Double.toString(p.getCoef()));
        writeOperands(writer, p.getOperands());
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        String name = requiredAttribute(reader, "name");
        double coef = doubleAttribute(reader, "coef");
        List<DataFunction> ops = readOperands(reader);
        // Any number of operands is accepted here. DataFunctionProduct.getYUnit reads operands[0],
        // so a product read with no operands fails later rather than now.
        return new DataFunctionProduct(name, ops.toArray(new DataFunction[ops.size()]), coef);
    }
}
