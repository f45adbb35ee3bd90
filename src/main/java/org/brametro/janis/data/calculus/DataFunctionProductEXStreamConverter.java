/*
 * Converts DataFunctionProductE, and its subclasses through the protected constructor and the
 * create hook, to and from a node holding a single operand. The handled class and the node name
 * are fixed at construction. canConvert matches that class exactly. marshal wraps the data link in
 * the named node. unmarshal reads the operands, checks that there is exactly one link, and passes
 * it to create. DataFunctionProductSqrtEXStreamConverter overrides create to build its own type.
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
 * &lt;product_E&gt; with the link of the data multiplied by E.
 */
public class DataFunctionProductEXStreamConverter extends DataFunctionXStreamSupport {

    /**
     * The exact class this instance converts; it is paired with nodeName.
     */
    private final Class<? extends DataFunctionProductE> type;
    private final String nodeName;

    public DataFunctionProductEXStreamConverter() {
        this(DataFunctionProductE.class, "product_E");
    }

    protected DataFunctionProductEXStreamConverter(Class<? extends DataFunctionProductE> type, String nodeName) {
        this.type = type;
        this.nodeName = nodeName;
    }

    /**
     * @return the data read, of the type of this converter
     */
    protected DataFunctionProductE create(DataFunctionLink dataLink) {
        // Builds a plain product by E. A subclass that passes another type to the constructor must
        // also override this, or unmarshal would return an object of a different class than the
        // one canConvert accepted.
        return new DataFunctionProductE(dataLink);
    }

    public boolean canConvert(Class clz) {
        return type.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.startNode(nodeName);
        writeOperand(writer, ((DataFunctionProductE) obj).getDataLink());
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        List<DataFunction> ops = readOperands(reader);
        // Rejects any operand count other than one, and also a single operand that is not a
        // DataFunctionLink, such as a direct link, because create only takes a DataFunctionLink.
        if (ops.size() != 1 || !(ops.get(0) instanceof DataFunctionLink)) {
            throw new JanisXMLException("[" + nodeName + "] needs one internal link");
        }
        return create((DataFunctionLink) ops.get(0));
    }
}
