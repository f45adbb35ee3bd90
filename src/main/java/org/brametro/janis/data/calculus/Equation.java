package org.brametro.janis.data.calculus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.db.RelativesRefsHashSet;
import org.brametro.janis.db.RelativesRefsSet;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;

/**
 * A compiled equation on data: its expression tree, whose symbols hold the refs of the operands
 * relative to the node the result is put under, its result dimensions and unit, and the ranges
 * the result is computed on.
 */
public class Equation implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Ranges of the variables the result is computed on.
     */
    public enum PerformOnRanges {
        /** Where every operand is defined */
        INTERSECTION_RANGES,
        /** Where any operand is defined, the others taking the outside value */
        UNION_RANGES,
        /** On given ranges, the operands taking the outside value where they are not defined */
        SPECIFIED_RANGES
    }

    private final String name;
    private final VariableDimension[] xDimensions;
    private final Unit yUnit;
    private final EquationCompiler.Node rootNode;
    private final PerformOnRanges rangesMethod;
    private final Map<Variable, DoubleRange> rangesMap;
    private final double outsideValue;

    public Equation(String name, VariableDimension[] xDimensions, Unit yUnit, EquationCompiler.Node rootNode,
            PerformOnRanges rangesMethod, Map<Variable, DoubleRange> rangesMap, double outsideValue) {
        this.name = name;
        this.xDimensions = xDimensions;
        this.yUnit = yUnit;
        this.rootNode = rootNode;
        this.rangesMethod = rangesMethod;
        // Copied, so later changes to the caller's map do not reach the equation; null stays null.
        this.rangesMap = (rangesMap == null) ? null : new HashMap<Variable, DoubleRange>(rangesMap);
        this.outsideValue = outsideValue;
    }

    public String getName() {
        return name;
    }

    public VariableDimension[] getXDimensions() {
        // Returned as is, so callers must not change the array.
        return xDimensions;
    }

    public Unit getYUnit() {
        return yUnit;
    }

    public EquationCompiler.Node getRootNode() {
        return rootNode;
    }

    public PerformOnRanges getRangesMethod() {
        return rangesMethod;
    }

    /**
     * @return the ranges of the variables for SPECIFIED_RANGES, null otherwise
     */
    public Map<Variable, DoubleRange> getRangesMap() {
        return rangesMap;
    }

    public double getOutsideValue() {
        return outsideValue;
    }

    /**
     * @return the symbol nodes of the tree, in postfix order
     */
    List<EquationCompiler.Symbol> getSymbols() {
        // Rebuilt on each call by walking the tree.
        final List<EquationCompiler.Symbol> result = new ArrayList<EquationCompiler.Symbol>();
        collectSymbols(rootNode, result);
        return result;
    }

    private static void collectSymbols(EquationCompiler.Node node, List<EquationCompiler.Symbol> result) {
        // Constants add nothing. Only binary and unary operations are descended into.
        if (node instanceof EquationCompiler.Symbol) {
            result.add((EquationCompiler.Symbol) node);
        } else if (node instanceof EquationCompiler.BinaryOperation) {
            EquationCompiler.BinaryOperation op = (EquationCompiler.BinaryOperation) node;
            // lhs before rhs, so the symbols come in the order they appear in the equation.
            collectSymbols(op.lhs, result);
            collectSymbols(op.rhs, result);
        } else if (node instanceof EquationCompiler.UnaryOperation) {
            collectSymbols(((EquationCompiler.UnaryOperation) node).rhs, result);
        }
    }

    /**
     * @return the refs of the operands, relative to the node the result is put under
     */
    public RelativesRefsSet getOperandsRelRefs() {
        RelativesRefsSet result = new RelativesRefsHashSet();
        for (EquationCompiler.Symbol s : getSymbols()) {
            // Each symbol's user object must be a RelativesRefs, or this cast throws.
            result.add((RelativesRefs) s.getUserObject());
        }
        return result;
    }

    @Override
    public String toString() {
        // Uses the tree's prefix form, e.g. "x = (*,2.0,3.0)".
        return name + " = " + rootNode;
    }
}
