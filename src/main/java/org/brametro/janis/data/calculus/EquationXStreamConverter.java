/*
 * Converts an Equation to and from an XStream element. marshal writes the name, ranges method and
 * outside value as attributes, then writes a unit, the expression text, the dimensions and the
 * optional per-variable ranges as children. toExpression turns the compiled tree into fully
 * parenthesized infix text in which each operand is a refs code in angle brackets. fromExpression
 * parses that text back through EquationCompiler with RefsNodeFactory, which recognizes the
 * bracketed operands. unmarshal reads the children in any order, requires a unit and an
 * expression, and rebuilds the Equation.
 */
package org.brametro.janis.data.calculus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;

/**
 * (De)serializer for {@link Equation equations}: attributes name, ranges (method), outsidevalue;
 * children &lt;unit&gt;, &lt;expression&gt; (the tree in infix form, each operand written
 * "&lt;refs&gt;", read back by the equation compiler), one &lt;dimension&gt; per variable and
 * one &lt;range variable min max&gt; per specified range.
 */
public class EquationXStreamConverter extends JanisXStreamConverterBase {

    /**
     * Matches only the Equation class itself, not subclasses.
     */
    public boolean canConvert(Class clz) {
        return Equation.class.equals(clz);
    }

    /**
     * @return the expression of the tree, fully parenthesized
     */
    static String toExpression(EquationCompiler.Node node) {
        // A negative constant is written as "(-digits)", so -2.5 gives "(-2.5)" and its sign reads
        // back as a negation; toPlainString avoids exponent notation, and a NaN or infinite value
        // makes the BigDecimal constructor throw NumberFormatException.
        if (node instanceof EquationCompiler.Constant) {
            double v = ((EquationCompiler.Constant) node).getValue();
            String s = new BigDecimal(Math.abs(v)).toPlainString();
            return v < 0 ? "(-" + s + ")" : s;
        }
        // The symbol's user object must be a RelativesRefs; its code goes between angle brackets,
        // which RefsNodeFactory.understandSymbol looks for when reading.
        if (node instanceof EquationCompiler.Symbol) {
            return "<" + codeRefs((RelativesRefs) ((EquationCompiler.Symbol) node).getUserObject()) + ">";
        }
        // Every binary operation gets its own parentheses, so the text never depends on operator
        // precedence when compiled back.
        if (node instanceof EquationCompiler.BinaryOperation) {
            EquationCompiler.BinaryOperation op = (EquationCompiler.BinaryOperation) node;
            return "(" + toExpression(op.lhs) + op.getSymbol() + toExpression(op.rhs) + ")";
        }
        // Any node that is not a constant, symbol or binary operation is taken to be a unary
        // operation, and the cast fails otherwise.
        EquationCompiler.UnaryOperation op = (EquationCompiler.UnaryOperation) node;
        // Negation is written in prefix form inside parentheses, the same form used for negative
        // constants.
        if (op instanceof EquationCompiler.Neg) {
            return "(-" + toExpression(op.rhs) + ")";
        }
        // Other unary operations are their symbol followed by the parenthesized operand.
        return op.getSymbol() + "(" + toExpression(op.rhs) + ")";
    }

    /**
     * Node factory reading the operands written by {@link #toExpression}.
     */
    private static class RefsNodeFactory extends EquationCompiler.DefaultNodeFactory {
        /**
         * Holds the last symbol parse failure; buildSymbolNode reports failure through this field
         * instead of throwing, and fromExpression rethrows it once the compiler finishes.
         */
        private JanisXMLException error = null;

        @Override
        public boolean understandSymbol(String symbol) {
            // Requiring at least two characters guarantees that buildSymbolNode can strip both
            // brackets with substring; "<>" yields an empty code.
            return symbol.length() >= 2 && symbol.startsWith("<") && symbol.endsWith(">");
        }

        @Override
        public Object buildSymbolNode(String symbol) {
            try {
                return new EquationCompiler.Symbol(parseRelativesRefs(symbol.substring(1, symbol.length() - 1)));
            } catch (JanisXMLException e) {
                error = e;
                // A placeholder symbol with empty refs lets compilation continue; the caller sees
                // the recorded error instead.
                return new EquationCompiler.Symbol(new RelativesRefs());
            }
        }
    }

    /**
     * Compiler errors become a JanisXMLException that carries the text; a symbol error is thrown
     * only after a successful compile, and a result that is not a Node is rejected as empty.
     */
    static EquationCompiler.Node fromExpression(String expression) throws JanisXMLException {
        RefsNodeFactory factory = new RefsNodeFactory();
        Object result;
        try {
            result = new EquationCompiler(expression, factory).evaluate();
        } catch (InvalidEquationException e) {
            throw new JanisXMLException("Cannot read expression [" + expression + "]", e);
        }
        if (factory.error != null) {
            throw factory.error;
        }
        if (!(result instanceof EquationCompiler.Node)) {
            throw new JanisXMLException("Empty expression");
        }
        return (EquationCompiler.Node) result;
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        Equation eq = (Equation) obj;
        // Attributes are added before any child node is started, because XStream writers require
        // attributes to be set before children.
        writer.addAttribute("name", eq.getName());
        writer.addAttribute("ranges", eq.getRangesMethod().name());
        // Double.toString output, including NaN and Infinity, is read back by Double.parseDouble
        // in unmarshal.
        writer.addAttribute("outsidevalue", Double.toString(eq.getOutsideValue()));
        writer.startNode("unit");
        context.convertAnother(eq.getYUnit());
        writer.endNode();
        writer.startNode("expression");
        // The whole tree is written as text through toExpression, so every symbol in it must hold
        // a RelativesRefs.
        writer.setValue(toExpression(eq.getRootNode()));
        writer.endNode();
        for (VariableDimension vd : eq.getXDimensions()) {
            writer.startNode("dimension");
            context.convertAnother(vd);
            writer.endNode();
        }
        // A null ranges map writes no range node, and unmarshal then leaves the map null; an empty
        // map also reads back as null.
        if (eq.getRangesMap() != null) {
            for (Map.Entry<Variable, DoubleRange> en : eq.getRangesMap().entrySet()) {
                writer.startNode("range");
                writer.addAttribute("variable", en.getKey().name());
                writer.addAttribute("min", Double.toString(en.getValue().getMin()));
                writer.addAttribute("max", Double.toString(en.getValue().getMax()));
                writer.endNode();
            }
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
            throws JanisXMLException {
        String name = reader.getAttribute("name");
        String ranges = reader.getAttribute("ranges");
        String outside = reader.getAttribute("outsidevalue");
        // All three attributes are mandatory, and a missing one fails before any child is read.
        if (name == null || ranges == null || outside == null) {
            throw new JanisXMLException("Incomplete equation");
        }
        Equation.PerformOnRanges method;
        double outsideValue;
        // NumberFormatException is an IllegalArgumentException, so this one catch covers both an
        // unknown method name and a malformed outside value.
        try {
            method = Equation.PerformOnRanges.valueOf(ranges);
            outsideValue = Double.parseDouble(outside);
        } catch (IllegalArgumentException e) {
            throw new JanisXMLException("Bad equation [" + ranges + ", " + outside + "]", e);
        }
        Unit unit = null;
        EquationCompiler.Node root = null;
        List<VariableDimension> dims = new ArrayList<VariableDimension>();
        // Stays null unless a range child is found, matching what marshal writes for a null map.
        Map<Variable, DoubleRange> rangesMap = null;
        // A repeated unit or expression replaces the earlier one, while dimensions keep their
        // document order.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if ("unit".equals(nodeName)) {
                unit = (Unit) context.convertAnother(null, Unit.class);
            } else if ("expression".equals(nodeName)) {
                root = fromExpression(reader.getValue());
            } else if ("dimension".equals(nodeName)) {
                dims.add((VariableDimension) context.convertAnother(null, VariableDimension.class));
            } else if ("range".equals(nodeName)) {
                if (rangesMap == null) {
                    rangesMap = new HashMap<Variable, DoubleRange>();
                }
                try {
                    // A missing attribute or an unknown variable throws a RuntimeException here,
                    // which is reported with the equation name; a second range for the same
                    // variable replaces the first.
                    rangesMap.put(Variable.valueOf(reader.getAttribute("variable")),
                            new DoubleRange(Double.parseDouble(reader.getAttribute("min")),
                                    Double.parseDouble(reader.getAttribute("max"))));
                } catch (RuntimeException e) {
                    throw new JanisXMLException("Bad range in equation [" + name + "]", e);
                }
            } else {
                // Unknown children are skipped with a warning instead of failing the whole read.
                janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
            }
            // moveUp after each child returns the reader to the equation element, so
            // hasMoreChildren keeps walking its children.
            reader.moveUp();
        }
        // Unit and expression are required; dimensions may be absent, which gives an empty array.
        if (unit == null || root == null) {
            throw new JanisXMLException("Incomplete equation [" + name + "]");
        }
        return new Equation(name, dims.toArray(new VariableDimension[dims.size()]), unit, root, method, rangesMap,
                outsideValue);
    }
}
