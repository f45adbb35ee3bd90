/*
 * Writes a DataFunctionEquation as an equation element wrapping a definition element whose content
 * XStream produces from the Equation through the context. Reading moves into the first child,
 * converts it as an Equation and wraps the result in a new DataFunctionEquation.
 */
package org.brametro.janis.data.calculus;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * &lt;equation&gt; holding &lt;definition&gt;, the equation applied.
 */
public class DataFunctionEquationXStreamConverter extends DataFunctionXStreamSupport {

    public boolean canConvert(Class clz) {
        return DataFunctionEquation.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataFunctionEquation dfe = (DataFunctionEquation) obj;
        writer.startNode("equation");
        writer.startNode("definition");
        context.convertAnother(dfe.getEquation());
        writer.endNode();
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        // An element without children holds no equation, so reading fails here before moveDown is
        // attempted.
        if (!reader.hasMoreChildren()) {
            throw new JanisXMLException("Equation without definition");
        }
        reader.moveDown();
        Equation equation = (Equation) context.convertAnother(null, Equation.class);
        // moveUp returns the reader to the node this converter started on, as XStream expects of
        // converters.
        reader.moveUp();
        return new DataFunctionEquation(equation);
    }
}
