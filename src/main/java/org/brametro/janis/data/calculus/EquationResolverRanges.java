/*
 * Visits an equation tree only to read its operands. Each symbol visit reads the operand's data
 * and function, then folds the definition range of each of its variables into a running
 * intersection and union. Both are kept in the unit of the first operand met with that variable.
 * Operator and constant visits do nothing, so the stack stays empty. Once the tree is visited, the
 * getters report the variables and their ranges.
 */
package org.brametro.janis.data.calculus;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;

/**
 * Gathers, for each variable of the operands of an equation, the intersection and the union of
 * their definition ranges (in the unit of the first operand having the variable).
 */
public class EquationResolverRanges extends EquationResolver {

    /**
     * Both range maps always get the same keys, since each variable is put in both at once.
     */
    private final Map<Variable, DoubleRange> interRanges = new HashMap<Variable, DoubleRange>();
    private final Map<Variable, DoubleRange> unionRanges = new HashMap<Variable, DoubleRange>();
    private final Map<Variable, Unit> units = new HashMap<Variable, Unit>();

    public EquationResolverRanges(JanisReadConnections connections, AbsoluteRefs anchorRefs) {
        super(connections, anchorRefs);
    }

    public SortedSet<Variable> getVariables() {
        // A TreeSet without a comparator orders the variables by their natural order.
        return new TreeSet<Variable>(interRanges.keySet());
    }

    public DoubleRange getInterRangeForVariable(Variable v) {
        return interRanges.get(v);
    }

    public DoubleRange getUnionRangeForVariable(Variable v) {
        return unionRanges.get(v);
    }

    public Map<Variable, DoubleRange> getUnionRanges() {
        // Returns a copy, so callers can change it without touching this resolver's map.
        return new HashMap<Variable, DoubleRange>(unionRanges);
    }

    /**
     * @return true if for some variable the operands are not defined on the same range
     */
    public boolean doesAnyInterAndUnionRangesDiffers() {
        for (Variable v : interRanges.keySet()) {
            // A variable read from a single operand has equal intersection and union, so only
            // operands covering different ranges make this true.
            if (!interRanges.get(v).equals(unionRanges.get(v))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void visit(EquationCompiler.Symbol aNode) throws EquationCompiler.NodeVisitorException {
        DataFunction df = getOperand(aNode);
        Function f = getFunction(df);
        VariableDimension[] dims = df.getXDimensions();
        for (Variable v : f.getVariables()) {
            Unit unit = VariableDimension.getUnit(dims, v);
            // The first unit wins, and later operands with this variable have their ranges
            // converted to it.
            if (!units.containsKey(v)) {
                units.put(v, unit);
            }
            double factor = DataFunctionComputed.conversionFactor(units.get(v), unit);
            // Dividing by the factor brings this operand's range to the recorded unit; for the
            // first operand, both units are the same.
            DoubleRange r = OperandsFunction.divide(DataFunctionComputed.globalRange(f, v), factor);
            DoubleRange inter = interRanges.get(v);
            interRanges.put(v, inter == null ? r : inter.intersection(r));
            DoubleRange union = unionRanges.get(v);
            unionRanges.put(v, union == null ? r : union.union(r));
        }
    }

    @Override
    public void visit(EquationCompiler.Constant aNode) {
        // no range
    }

    @Override
    public void visit(EquationCompiler.Plus aNode) {
        // no range
    }

    @Override
    public void visit(EquationCompiler.Minus aNode) {
        // no range
    }

    @Override
    public void visit(EquationCompiler.Mult aNode) {
        // no range
    }

    @Override
    public void visit(EquationCompiler.Divide aNode) {
        // no range
    }

    @Override
    public void visit(EquationCompiler.Pow aNode) {
        // no range
    }

    @Override
    public void visit(EquationCompiler.Neg aNode) {
        // no range
    }

    @Override
    public void visit(EquationCompiler.Sin aNode) {
        // no range
    }

    @Override
    public void visit(EquationCompiler.Cos aNode) {
        // no range
    }
}
