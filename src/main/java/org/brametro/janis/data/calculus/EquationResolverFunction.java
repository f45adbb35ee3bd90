/*
 * Builds the Function that computes an equation's result, in two phases. The visit methods, called
 * in postfix order, read each symbol's data and function and push Expr nodes that mirror the tree,
 * recording the symbols in visit order. pop() is then called once, after the whole tree has been
 * visited. It fixes one unit per variable and chooses the ranges from the ranges method. build()
 * then walks the Expr tree recursively into NodeFunction objects, attaching x conversion factors
 * to the leaves and y factors to sums and differences, and resolving units on the way.
 */
package org.brametro.janis.data.calculus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;

/**
 * Resolves the function of the result of an equation. The nodes are gathered on the stack;
 * {@link #pop()} returns the Function of the top one, its operands converted to the units of the
 * first operand having each variable (x) and to the left operand of each sum (y), and defined on
 * the ranges chosen by the ranges method.
 */
public class EquationResolverFunction extends EquationResolver {

    /**
     * Chooses in pop() which ranges the leaves are extended to; INTERSECTION_RANGES matches no
     * branch there, so the leaves are left unwrapped.
     */
    private final Equation.PerformOnRanges rangesMethod;
    /**
     * Only read for SPECIFIED_RANGES, and held as given.
     */
    private final Map<Variable, DoubleRange> rangesMap;
    /**
     * Value an extended leaf takes outside its operand's own ranges.
     */
    private final double outsideValue;

    /** The operands met, in postfix order */
    private final List<Expr> symbols = new ArrayList<Expr>();

    /**
     * A node of the tree and its operand data.
     */
    private static class Expr {
        /**
         * CONSTANT for a number, IDENTITY for an operand, otherwise the operator; for unary nodes
         * l is null and r holds the single child.
         */
        final NodeFunction.Kind kind;
        final Expr l;
        final Expr r;
        final double constant;
        /**
         * data and function are set only on IDENTITY leaves, and constant only on CONSTANT ones.
         */
        final DataFunction data;
        final Function function;

        Expr(NodeFunction.Kind kind, Expr l, Expr r, double constant, DataFunction data, Function function) {
            this.kind = kind;
            this.l = l;
            this.r = r;
            this.constant = constant;
            this.data = data;
            this.function = function;
        }
    }

    /**
     * A built function and its unit.
     */
    private static class Built {
        /**
         * The y unit of the values the function returns, which the parent node uses to check and
         * convert.
         */
        final Function function;
        final Unit unit;

        Built(Function function, Unit unit) {
            this.function = function;
            this.unit = unit;
        }
    }

    public EquationResolverFunction(JanisReadConnections connections, AbsoluteRefs anchorRefs,
            Equation.PerformOnRanges rangesMethod, Map<Variable, DoubleRange> rangesMap, double outsideValue) {
        super(connections, anchorRefs);
        this.rangesMethod = rangesMethod;
        this.rangesMap = rangesMap;
        this.outsideValue = outsideValue;
    }

    /**
     * @return the function of the top node
     */
    @Override
    public Object pop() {
        // Pops the root; it must come after the visitor has gone through the whole tree, since the
        // loop below reads every symbol recorded.
        Expr top = (Expr) stack.pop();
        // The first unit met per variable wins, in symbol visit order: if operand A has x in s and
        // a later B has x in ms, x is taken in s and B's x values are converted.
        Map<Variable, Unit> xUnits = new HashMap<Variable, Unit>();
        for (Expr s : symbols) {
            for (VariableDimension vd : s.data.getXDimensions()) {
                if (!xUnits.containsKey(vd.getVariable())) {
                    xUnits.put(vd.getVariable(), vd.getUnit());
                }
            }
        }
        // Stays null for INTERSECTION_RANGES, and for SPECIFIED_RANGES with a null map; then no
        // leaf is wrapped in an ExtendedRangeFunction.
        Map<Variable, DoubleRange> ranges = null;
        if (rangesMethod == Equation.PerformOnRanges.SPECIFIED_RANGES) {
            ranges = rangesMap;
        } else if (rangesMethod == Equation.PerformOnRanges.UNION_RANGES) {
            ranges = unionRanges(xUnits);
        }
        // A UnitException from adding inhomogeneous units or from an invalid power is unchecked
        // and leaves pop() as is.
        return build(top, xUnits, ranges).function;
    }

    /**
     * @return per variable, the union of the ranges of the operands (in the given units)
     */
    private Map<Variable, DoubleRange> unionRanges(Map<Variable, Unit> xUnits) {
        Map<Variable, DoubleRange> result = new HashMap<Variable, DoubleRange>();
        for (Expr s : symbols) {
            VariableDimension[] dims = s.data.getXDimensions();
            // Only the variables of the operand's function are taken; each range is brought to the
            // common unit by dividing by the factor between the common unit and the operand's own,
            // as EquationResolverRanges does.
            for (Variable v : s.function.getVariables()) {
                double factor = DataFunctionComputed.conversionFactor(xUnits.get(v), VariableDimension.getUnit(dims, v));
                DoubleRange r = OperandsFunction.divide(DataFunctionComputed.globalRange(s.function, v), factor);
                DoubleRange previous = result.get(v);
                result.put(v, previous == null ? r : previous.union(r));
            }
        }
        return result;
    }

    private Built build(Expr e, Map<Variable, Unit> xUnits, Map<Variable, DoubleRange> ranges) {
        switch (e.kind) {
        case CONSTANT:
            return new Built(new NodeFunction(NodeFunction.Kind.CONSTANT, new Function[0], null, null, e.constant),
                    Unit.DIMENSIONLESS);
        case IDENTITY: {
            Function f = e.function;
            Variable[] vars = f.getVariables();
            VariableDimension[] dims = e.data.getXDimensions();
            double[] factors = new double[vars.length];
            for (int j = 0; j < vars.length; j++) {
                factors[j] = DataFunctionComputed.conversionFactor(xUnits.get(vars[j]), VariableDimension.getUnit(dims, vars[j]));
            }
            if (ranges != null) {
                Map<Variable, DoubleRange> opRanges = new HashMap<Variable, DoubleRange>();
                for (int j = 0; j < vars.length; j++) {
                    // A variable with no range in the map is given an infinite range, so the leaf
                    // is extended over every value of it.
                    DoubleRange r = ranges.get(vars[j]);
                    if (r == null) {
                        r = DoubleRange.INFINITY;
                    }
                    // The ranges are in common units; dividing by 1/factor, where unionRanges
                    // divides by factor, goes the other way, back to the operand's own units.
                    opRanges.put(vars[j], OperandsFunction.divide(r, 1.0 / factors[j]));
                }
                // Outside the operand's own ranges, the wrapped function takes outsideValue.
                f = new ExtendedRangeFunction(opRanges, f, outsideValue);
            }
            return new Built(new NodeFunction(NodeFunction.Kind.IDENTITY, new Function[] { f },
                    new double[][] { factors }, null, 0.0), e.data.getYUnit());
        }
        case NEG:
        case SIN:
        case COS: {
            Built r = build(e.r, xUnits, ranges);
            // Only NEG keeps the unit; SIN and COS give dimensionless values, and their argument's
            // unit is not checked here.
            Unit unit = (e.kind == NodeFunction.Kind.NEG) ? r.unit : Unit.DIMENSIONLESS;
            return new Built(new NodeFunction(e.kind, new Function[] { r.function }, null, null, 0.0), unit);
        }
        default: {
            Built l = build(e.l, xUnits, ranges);
            Built r = build(e.r, xUnits, ranges);
            Unit unit;
            double[] yFactors = null;
            switch (e.kind) {
            case PLUS:
            case MINUS:
                EquationResolverUnit.checkHomogeneous(l.unit, r.unit, e.kind == NodeFunction.Kind.PLUS ? "add" : "subtract");
                unit = l.unit;
                // The right operand's values are converted to the left operand's unit, which the
                // result keeps; the left factor is 1.
                yFactors = new double[] { 1.0, DataFunctionComputed.conversionFactor(r.unit, l.unit) };
                break;
            case MULT:
                unit = l.unit.multiply(r.unit);
                break;
            case DIVIDE:
                unit = l.unit.divide(r.unit);
                break;
            // Only POW reaches here. A dimensionless base keeps its unit whatever the exponent.
            // Otherwise the exponent must be a constant leaf: a non-constant one yields NaN, which
            // fails both the integer and the half-integer test in EquationResolverUnit.pow and
            // throws.
            default:
                unit = l.unit.isDimensionLess() ? l.unit
                        : EquationResolverUnit.pow(l.unit, new EquationCompiler.Constant(constantOf(e.r)));
                break;
            }
            return new Built(new NodeFunction(e.kind, new Function[] { l.function, r.function }, null, yFactors, 0.0), unit);
        }
        }
    }

    /**
     * @return the value of a constant node (NaN for another node, refused by the unit power)
     */
    private static double constantOf(Expr e) {
        return e.kind == NodeFunction.Kind.CONSTANT ? e.constant : Double.NaN;
    }

    private void binary(NodeFunction.Kind kind) {
        // The right operand is popped first because postfix order pushed the left one before it.
        Expr r = (Expr) stack.pop();
        Expr l = (Expr) stack.pop();
        stack.push(new Expr(kind, l, r, 0.0, null, null));
    }

    private void unary(NodeFunction.Kind kind) {
        Expr r = (Expr) stack.pop();
        stack.push(new Expr(kind, null, r, 0.0, null, null));
    }

    @Override
    public void visit(EquationCompiler.Constant aNode) {
        stack.push(new Expr(NodeFunction.Kind.CONSTANT, null, null, aNode.getValue(), null, null));
    }

    @Override
    public void visit(EquationCompiler.Symbol aNode) throws EquationCompiler.NodeVisitorException {
        // Fails with NodeVisitorException when the refs cannot be resolved, when the node is no
        // data function, or when it has no function.
        DataFunction data = getOperand(aNode);
        Expr e = new Expr(NodeFunction.Kind.IDENTITY, null, null, 0.0, data, getFunction(data));
        // Recorded so that pop() can gather units and ranges from every operand.
        symbols.add(e);
        stack.push(e);
    }

    @Override
    public void visit(EquationCompiler.Plus aNode) {
        binary(NodeFunction.Kind.PLUS);
    }

    @Override
    public void visit(EquationCompiler.Minus aNode) {
        binary(NodeFunction.Kind.MINUS);
    }

    @Override
    public void visit(EquationCompiler.Mult aNode) {
        binary(NodeFunction.Kind.MULT);
    }

    @Override
    public void visit(EquationCompiler.Divide aNode) {
        binary(NodeFunction.Kind.DIVIDE);
    }

    @Override
    public void visit(EquationCompiler.Pow aNode) {
        binary(NodeFunction.Kind.POW);
    }

    @Override
    public void visit(EquationCompiler.Neg aNode) {
        unary(NodeFunction.Kind.NEG);
    }

    @Override
    public void visit(EquationCompiler.Sin aNode) {
        unary(NodeFunction.Kind.SIN);
    }

    @Override
    public void visit(EquationCompiler.Cos aNode) {
        unary(NodeFunction.Kind.COS);
    }
}
