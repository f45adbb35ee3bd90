/*
 * Converts DataFunctionUnion to and from a union node. The node holds the name, the variable's
 * enum constant name and the bounds joined with ';', followed by the parts as operand children.
 * unmarshal reverses this: it parses the variable with Variable.valueOf, splits and parses the
 * bounds, reads the parts, and leaves the check that the bound and part counts match to the
 * DataFunctionUnion constructor.
 */
package org.brametro.janis.data.calculus;

import java.util.List;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * &lt;union name variable bounds="b1;b2..."&gt; with the links of the parts.
 */
public class DataFunctionUnionXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionUnion.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataFunctionUnion u = (DataFunctionUnion) obj;
        writer.startNode("union");
        writer.addAttribute("name", u.getName());
        writer.addAttribute("variable", u.getVariable().name());
        // StringBuilder.append(double) uses Double.toString. For example, bounds {1.0, 2.5e6} give
        // "1.0;2500000.0", and no bounds give an empty attribute.
        StringBuilder sb = new StringBuilder();
        for (double b : u.getBounds()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(b);
        }
        writer.addAttribute("bounds", sb.toString());
        writeOperands(writer, u.getOperands());
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        String name = requiredAttribute(reader, "name");
        String variable = requiredAttribute(reader, "variable");
        String boundsStr = requiredAttribute(reader, "bounds");
        Variable v;
        double[] bounds;
        try {
            v = Variable.valueOf(variable);
            // The empty text is handled apart because "".split(";") returns one empty element,
            // which Double.parseDouble would reject; a union with a single part has no bounds.
            String[] parts = boundsStr.length() == 0 ? new String[0] : boundsStr.split(";");
            bounds = new double[parts.length];
            for (int i = 0; i < parts.length; i++) {
                bounds[i] = Double.parseDouble(parts[i]);
            }
        } catch (IllegalArgumentException e) {
            throw new JanisXMLException("Bad union [" + variable + ", " + boundsStr + "]", e);
        }
        List<DataFunction> ops = readOperands(reader);
        // A mismatch between the number of bounds and parts throws the constructor's
        // IllegalArgumentException, which is not wrapped in a JanisXMLException.
        return new DataFunctionUnion(name, ops.toArray(new DataFunction[ops.size()]), bounds, v);
    }
}
