/*
 * Finds the variables, with their units, that the result of an equation depends on. Each postfix
 * visit pushes a VariableDimension array: a symbol pushes its data's x dimensions and a constant
 * an empty array. Each binary operator pops two arrays and pushes their merge, and unary operators
 * leave the top array alone. The array left after the whole tree lists each variable in order of
 * first appearance, with the unit of the operand where it first appeared.
 */
package org.brametro.janis.data.calculus;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.AbsoluteRefs;

/**
 * Resolves the dimensions (variables and their units) of the result of an equation: stack of
 * VariableDimension arrays, each variable taken once with the unit of its first operand.
 */
public class EquationResolverXDimensions extends EquationResolver {

    public EquationResolverXDimensions(JanisReadConnections connections, AbsoluteRefs anchorRefs) {
        super(connections, anchorRefs);
    }

    /**
     * Keeps all of l in order, then appends the entries of r whose variable is not found in l by
     * equals. For example, l [x in s] and r [x in ms, y in m] give [x in s, y in m].
     */
    static VariableDimension[] merge(VariableDimension[] l, VariableDimension[] r) {
        List<VariableDimension> result = new ArrayList<VariableDimension>();
        for (VariableDimension vd : l) {
            result.add(vd);
        }
        for (VariableDimension vd : r) {
            boolean present = false;
            for (VariableDimension vl : l) {
                if (vl.getVariable().equals(vd.getVariable())) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                result.add(vd);
            }
        }
        return result.toArray(new VariableDimension[result.size()]);
    }

    private void binary() {
        // The right array is popped first because postfix order pushed the left operand before it.
        VariableDimension[] r = (VariableDimension[]) stack.pop();
        VariableDimension[] l = (VariableDimension[]) stack.pop();
        stack.push(merge(l, r));
    }

    @Override
    public void visit(EquationCompiler.Constant aNode) {
        // An empty array drops out of a merge: merge(l, empty) keeps l's entries and merge(empty,
        // r) keeps r's.
        stack.push(new VariableDimension[0]);
    }

    @Override
    public void visit(EquationCompiler.Symbol aNode) throws EquationCompiler.NodeVisitorException {
        stack.push(getOperand(aNode).getXDimensions());
    }

    @Override
    public void visit(EquationCompiler.Plus aNode) {
        binary();
    }

    @Override
    public void visit(EquationCompiler.Minus aNode) {
        binary();
    }

    @Override
    public void visit(EquationCompiler.Mult aNode) {
        binary();
    }

    @Override
    public void visit(EquationCompiler.Divide aNode) {
        binary();
    }

    @Override
    public void visit(EquationCompiler.Pow aNode) {
        binary();
    }

    /**
     * Leaves the operand's array on top unchanged.
     */
    @Override
    public void visit(EquationCompiler.Neg aNode) {
        // same dimensions
    }

    @Override
    public void visit(EquationCompiler.Sin aNode) {
        // same dimensions
    }

    @Override
    public void visit(EquationCompiler.Cos aNode) {
        // same dimensions
    }
}
