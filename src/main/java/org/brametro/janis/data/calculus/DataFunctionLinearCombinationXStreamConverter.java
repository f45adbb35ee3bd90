/*
 * Converts a DataFunctionLinearCombination to and from an XStream node tree. marshal writes a
 * lincomb node with the name, offset, union-ranges flag and outside value as attributes. It then
 * writes one operand child per operand, carrying that operand's coefficient, and writes the
 * operand itself inside it with the inherited writeOperand. unmarshal reads the attributes first,
 * then walks the operand children in document order, so coefficient i and operand i stay paired by
 * position. canConvert matches the exact class only, not subclasses.
 */
package org.brametro.janis.data.calculus;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * &lt;lincomb name offset unionranges outsidevalue&gt; with one &lt;operand coef&gt; per
 * operand, holding the operand's link.
 */
public class DataFunctionLinearCombinationXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionLinearCombination.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataFunctionLinearCombination lc = (DataFunctionLinearCombination) obj;
        writer.startNode("lincomb");
        writer.addAttribute("name", lc.getName());
        writer.addAttribute("offset", Double.toString(lc.getOffset()));
        writer.addAttribute("unionranges", Boolean.toString(lc.isUnionRanges()));
        writer.addAttribute("outsidevalue", Double.toString(lc.getOutsideValue()));
        DataFunction[] ops = lc.getOperands();
        for (int i = 0; i < ops.length; i++) {
            writer.startNode("operand");
            // Coefficient i is paired with operand i by index. If the coefficient array is shorter
            // than the operand array, this line throws ArrayIndexOutOfBoundsException.
            writer.addAttribute("coef", Double.toString(lc.getCoefs()[i]));
            writeOperand(writer, ops[i]);
            writer.endNode();
        }
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        String name = requiredAttribute(reader, "name");
        double offset = doubleAttribute(reader, "offset");
        // Boolean.parseBoolean gives false for any text other than "true" (in any case), so a
        // misspelt flag reads as false rather than raising an error.
        boolean unionRanges = Boolean.parseBoolean(requiredAttribute(reader, "unionranges"));
        double outsideValue = doubleAttribute(reader, "outsidevalue");
        List<DataFunction> ops = new ArrayList<DataFunction>();
        List<Double> coefs = new ArrayList<Double>();
        while (reader.hasMoreChildren()) {
            // The first moveDown enters the operand element so its coef can be read. The second
            // enters that element's first child, the nested operand handed to readOperand. Both
            // moveUp calls must balance them, or the next hasMoreChildren would test the wrong
            // level.
            reader.moveDown();
            coefs.add(doubleAttribute(reader, "coef"));
            reader.moveDown();
            ops.add(readOperand(reader));
            reader.moveUp();
            reader.moveUp();
        }
        // Unboxes the coefficients into the double[] the constructor takes. With no operand
        // children, both arrays are empty.
        double[] c = new double[coefs.size()];
        for (int i = 0; i < c.length; i++) {
            c[i] = coefs.get(i);
        }
        return new DataFunctionLinearCombination(name, offset, ops.toArray(new DataFunction[ops.size()]), c,
                unionRanges, outsideValue);
    }
}
