/*
 * Converts DataFunctionRatio to and from a ratio node with name and coef attributes, followed by
 * the numerator and then the denominator as operand children. Reading depends on that same order:
 * the first operand read becomes the numerator, so swapping the children inverts the ratio.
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
 * &lt;ratio name coef&gt; with the links of the numerator and of the denominator.
 */
public class DataFunctionRatioXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionRatio.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataFunctionRatio r = (DataFunctionRatio) obj;
        writer.startNode("ratio");
        writer.addAttribute("name", r.getName());
        writer.addAttribute("coef", Double.toString(r.getCoef()));
        writeOperand(writer, r.getNumerator());
        writeOperand(writer, r.getDenominator());
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        String name = requiredAttribute(reader, "name");
        double coef = doubleAttribute(reader, "coef");
        List<DataFunction> ops = readOperands(reader);
        // Exactly two operands are required. With one, ops.get(1) would throw; with more, the
        // extra ones would be ignored. Both cases are turned into a JanisXMLException instead.
        if (ops.size() != 2) {
            throw new JanisXMLException("A ratio needs 2 operands, found " + ops.size());
        }
        return new DataFunctionRatio(name, ops.get(0), ops.get(1), coef);
    }
}
