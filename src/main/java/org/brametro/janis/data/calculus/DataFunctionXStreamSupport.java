package org.brametro.janis.data.calculus;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;

/**
 * Shared by the converters of the computed data: the node of a stored data is written around
 * its content (e.g. &lt;lincomb&gt;), and read from inside it (the reader is moved into it by
 * the caller). Operands are written as links: &lt;internallink refs="..."/&gt; for a link or an
 * operand of the tree (its refs without the connection), &lt;link refs="..."/&gt; for a direct
 * link (absolute refs).
 */
abstract class DataFunctionXStreamSupport extends JanisXStreamConverterBase {

    protected static final String INTERNAL_LINK = "internallink";
    protected static final String DIRECT_LINK = "link";

    protected static void writeOperand(HierarchicalStreamWriter writer, DataFunction operand) {
        // Tested first, so a direct link always keeps its absolute refs.
        if (operand instanceof DataFunctionLinkDirect) {
            writer.startNode(DIRECT_LINK);
            writer.addAttribute(REFS_ATTRIBUTE, codeRefs(((DataFunctionLinkDirect) operand).getTargetRefs()));
            writer.endNode();
        } else {
            RelativesRefs relRefs;
            if (operand instanceof DataFunctionLink) {
                relRefs = ((DataFunctionLink) operand).getRelativeRefs();
            } else {
                // Any other operand is written by its origin refs without the connection, so it
                // reads back as a DataFunctionLink, not as its own type.
                relRefs = new RelativesRefs(operand.getOriginRefs());
                relRefs.setConnectionId(null);
            }
            writer.startNode(INTERNAL_LINK);
            writer.addAttribute(REFS_ATTRIBUTE, codeRefs(relRefs));
            writer.endNode();
        }
    }

    protected static void writeOperands(HierarchicalStreamWriter writer, DataFunction[] operands) {
        for (DataFunction op : operands) {
            writeOperand(writer, op);
        }
    }

    /**
     * Reads the operand at the current node.
     */
    protected static DataFunction readOperand(HierarchicalStreamReader reader) throws JanisXMLException {
        String nodeName = reader.getNodeName();
        // The refs attribute is required for both kinds and is checked before the node name. Only
        // internallink and link are accepted.
        String code = reader.getAttribute(REFS_ATTRIBUTE);
        if (code == null) {
            throw new JanisXMLException("Missing attribute [" + REFS_ATTRIBUTE + "] in node [" + nodeName + "]");
        }
        if (INTERNAL_LINK.equals(nodeName)) {
            return new DataFunctionLink(parseRelativesRefs(code));
        }
        if (DIRECT_LINK.equals(nodeName)) {
            return new DataFunctionLinkDirect(parseAbsoluteRefs(code));
        }
        throw new JanisXMLException("Unexpected operand node [" + nodeName + "]");
    }

    /**
     * Reads the operands among the children of the current node.
     */
    protected static List<DataFunction> readOperands(HierarchicalStreamReader reader) throws JanisXMLException {
        List<DataFunction> result = new ArrayList<DataFunction>();
        // Every child is read as an operand, so any other kind of child node throws.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            result.add(readOperand(reader));
            // Back to the parent level before the next child is looked for.
            reader.moveUp();
        }
        return result;
    }

    protected static String requiredAttribute(HierarchicalStreamReader reader, String name) throws JanisXMLException {
        String value = reader.getAttribute(name);
        if (value == null) {
            throw new JanisXMLException("Missing attribute [" + name + "] in node [" + reader.getNodeName() + "]");
        }
        return value;
    }

    protected static double doubleAttribute(HierarchicalStreamReader reader, String name) throws JanisXMLException {
        String value = requiredAttribute(reader, name);
        try {
            // Accepts what Double.toString writes, including NaN and Infinity.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new JanisXMLException("Bad number [" + value + "] for [" + name + "]", e);
        }
    }
}
