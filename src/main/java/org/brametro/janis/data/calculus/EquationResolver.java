package org.brametro.janis.data.calculus;

import java.util.Stack;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;

/**
 * Postfix visitor of an equation tree working as a stack machine: each node pops the values of
 * its operands and pushes its own. The operands (symbols) are the data read from the
 * connections at their refs, relative to the anchor refs.
 */
abstract class EquationResolver extends EquationCompiler.NodeVisitor {

    protected final JanisReadConnections connections;
    protected final AbsoluteRefs anchorRefs;
    /**
     * Values are pushed in postfix order, so a node's operands are always the topmost entries.
     */
    protected final Stack<Object> stack = new Stack<Object>();

    protected EquationResolver(JanisReadConnections connections, AbsoluteRefs anchorRefs) {
        this.connections = connections;
        this.anchorRefs = anchorRefs;
    }

    public int getStackSize() {
        return stack.size();
    }

    public Object pop() {
        return stack.pop();
    }

    /**
     * @return the absolute refs of the operand of a symbol node
     */
    protected AbsoluteRefs getOperandRefs(EquationCompiler.Symbol symbol) {
        // The symbol's user object must hold RelativesRefs; they are resolved against the anchor
        // refs given at construction.
        return ((RelativesRefs) symbol.getUserObject()).computeAbsoluteRefs(anchorRefs);
    }

    /**
     * @return the data function of a symbol node
     */
    protected DataFunction getOperand(EquationCompiler.Symbol symbol) throws EquationCompiler.NodeVisitorException {
        AbsoluteRefs refs;
        try {
            // Any runtime failure while resolving the refs, such as a user object of another type,
            // surfaces as a visitor exception.
            refs = getOperandRefs(symbol);
        } catch (RuntimeException e) {
            throw new EquationCompiler.NodeVisitorException(e);
        }
        try {
            return DataFunctionVirtual.readDataFunction(connections, refs);
        } catch (MissingOperandException e) {
            throw new EquationCompiler.NodeVisitorException(e);
        }
    }

    /**
     * @return the function of an operand
     */
    protected static Function getFunction(DataFunction data) throws EquationCompiler.NodeVisitorException {
        Function f;
        try {
            f = data.getFunction();
        } catch (MissingOperandException e) {
            throw new EquationCompiler.NodeVisitorException(e);
        }
        // A null function is reported like a failed read, as a MissingOperandException wrapped in
        // a visitor exception.
        if (f == null) {
            throw new EquationCompiler.NodeVisitorException(
                    new MissingOperandException("No function for [" + data.getId() + "]"));
        }
        return f;
    }
}
