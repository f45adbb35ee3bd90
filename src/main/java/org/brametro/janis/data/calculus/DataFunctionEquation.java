package org.brametro.janis.data.calculus;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.NamedDataLeafId;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.math.units.Unit;

/**
 * Result of an equation applied under a node (its anchor, the parent of this data): the
 * operands are read at their refs relative to the anchor.
 */
public class DataFunctionEquation extends AbstractDataFunctionResult {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the result of an equation: the equation's name.
     */
    public static class Id extends NamedDataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "equation:";

        public Id(String name) {
            super(PREFIX, name);
        }

        /**
         * @return the id coded by str, null if str is not an equation id code
         */
        public static DataId decode(String str) {
            // A null str cannot be decoded. The name is whatever follows the prefix.
            if (str.startsWith(PREFIX)) {
                return new Id(str.substring(PREFIX.length()));
            }
            return null;
        }
    }

    private final Equation equation;

    public DataFunctionEquation(Equation equation) {
        super(new Id(equation.getName()));
        this.equation = equation;
    }

    public Equation getEquation() {
        return equation;
    }

    /**
     * @return the refs of the node the operands are relative to
     * @throws MissingOperandException if this data has no origin yet
     */
    private AbsoluteRefs getAnchorRefs() {
        // Both are needed: the refs locate the anchor and the origin gives the connections the
        // operands are read from.
        if (getOriginRefs() == null || getOrigin() == null) {
            throw new MissingOperandException("Equation [" + equation.getName() + "] is not placed in a tree");
        }
        // The anchor is the parent of this data, and the equation's symbols are relative to it.
        return getOriginRefs().getParentAbsoluteRefs();
    }

    /**
     * @return the operands by their absolute refs
     * @throws MissingOperandException if one cannot be read
     */
    public Map<AbsoluteRefs, DataFunction> getOperandsMap() {
        AbsoluteRefs anchorRefs = getAnchorRefs();
        Map<AbsoluteRefs, DataFunction> result = new HashMap<AbsoluteRefs, DataFunction>();
        for (EquationCompiler.Symbol s : equation.getSymbols()) {
            // Symbols resolving to the same absolute refs share one entry, the last read being
            // kept. Each call reads every operand again.
            AbsoluteRefs refs = ((RelativesRefs) s.getUserObject()).computeAbsoluteRefs(anchorRefs);
            result.put(refs, readDataFunction(getOrigin(), refs));
        }
        return result;
    }

    @Override
    public Function getFunction() {
        // A new resolver is built on each call, so every evaluation reads the operands afresh.
        EquationResolverFunction resolver = new EquationResolverFunction(getOrigin(), getAnchorRefs(),
                equation.getRangesMethod(), equation.getRangesMap(), equation.getOutsideValue());
        try {
            // Postfix order pushes operands before the operators that consume them. The one value
            // left on the stack is the result.
            equation.getRootNode().acceptPostfix(resolver);
        } catch (EquationCompiler.NodeVisitorException e) {
            // Any visitor failure surfaces as a missing operand, keeping its nested cause.
            throw new MissingOperandException("Cannot compute [" + equation.getName() + "]", e.getNested());
        }
        return (Function) resolver.pop();
    }

    @Override
    public VariableDimension[] getXDimensions() {
        return equation.getXDimensions();
    }

    @Override
    public Unit getYUnit() {
        return equation.getYUnit();
    }

    @Override
    protected Collection<DataFunction> getOperandsCollection() {
        // Throws MissingOperandException while this data is not placed in a tree.
        return getOperandsMap().values();
    }
}
