/*
 * Finds the unit of an equation's result by checking the tree. Each postfix visit pops the units
 * of its operands and pushes the unit of its result, so after the whole tree the value left is the
 * result's unit. Symbols push their data's y unit and constants push dimensionless. Sums and
 * differences need homogeneous units, sin and cos need dimensionless arguments, and powers need a
 * constant exponent. Unit errors become NodeVisitorException; the static pow and checkHomogeneous
 * are also used by EquationResolverFunction.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.math.Rational;
import org.brametro.math.units.Unit;
import org.brametro.math.units.UnitException;

/**
 * Resolves the unit of the result of an equation: stack of units.
 */
public class EquationResolverUnit extends EquationResolver {

    public EquationResolverUnit(JanisReadConnections connections, AbsoluteRefs anchorRefs) {
        super(connections, anchorRefs);
    }

    /**
     * @return base to the power given by the exponent node, which must be a constant (an
     *         integer or a half-integer) unless base is dimensionless
     * @throws UnitException otherwise
     */
    static Unit pow(Unit base, EquationCompiler.Node exponent) {
        // A dimensionless base is returned as is, whatever the exponent node, even a non-constant
        // one.
        if (base.isDimensionLess()) {
            return base;
        }
        // Only a literal constant node passes: an exponent such as 1+1 is a Plus node and is
        // refused.
        if (!(exponent instanceof EquationCompiler.Constant)) {
            throw new UnitException("The exponent of a value with unit [" + base.getSymbol() + "] must be a number");
        }
        double v = ((EquationCompiler.Constant) exponent).getValue();
        // Integer exponent: for example, 3 gives the base cubed.
        if (v == Math.rint(v)) {
            return base.pow((int) v);
        }
        // Half-integer: 1.5 gives 2v = 3, so the power is the rational 3/2. An exponent of 0.3
        // fails both tests and throws, as NaN does, since NaN never equals itself rounded.
        if (2 * v == Math.rint(2 * v)) {
            return base.pow(new Rational((int) Math.rint(2 * v), 2));
        }
        throw new UnitException("Cannot raise unit [" + base.getSymbol() + "] to the power " + v);
    }

    /**
     * @throws UnitException if the units cannot be added
     */
    static void checkHomogeneous(Unit l, Unit r, String operation) {
        if (!l.isHomogeneous(r)) {
            throw new UnitException("Cannot " + operation + " [" + l.getSymbol() + "] and [" + r.getSymbol() + "]");
        }
    }

    /**
     * The right unit is popped first because it was pushed last.
     */
    private void additive(String operation) throws EquationCompiler.NodeVisitorException {
        Unit r = (Unit) stack.pop();
        Unit l = (Unit) stack.pop();
        try {
            checkHomogeneous(l, r, operation);
        } catch (UnitException e) {
            throw new EquationCompiler.NodeVisitorException(e);
        }
        // The result keeps the left operand's unit, so the right one must only be homogeneous with
        // it.
        stack.push(l);
    }

    private void dimensionless(String function) throws EquationCompiler.NodeVisitorException {
        Unit u = (Unit) stack.pop();
        if (!u.isDimensionLess()) {
            throw new EquationCompiler.NodeVisitorException(
                    new UnitException(function + " of a value with unit [" + u.getSymbol() + "]"));
        }
        // Reached only for a dimensionless argument, so the result is dimensionless too.
        stack.push(Unit.DIMENSIONLESS);
    }

    @Override
    public void visit(EquationCompiler.Constant aNode) {
        stack.push(Unit.DIMENSIONLESS);
    }

    @Override
    public void visit(EquationCompiler.Symbol aNode) throws EquationCompiler.NodeVisitorException {
        stack.push(getOperand(aNode).getYUnit());
    }

    @Override
    public void visit(EquationCompiler.Plus aNode) throws EquationCompiler.NodeVisitorException {
        additive("add");
    }

    @Override
    public void visit(EquationCompiler.Minus aNode) throws EquationCompiler.NodeVisitorException {
        additive("subtract");
    }

    @Override
    public void visit(EquationCompiler.Mult aNode) {
        Unit r = (Unit) stack.pop();
        Unit l = (Unit) stack.pop();
        // Not checked: any two units multiply, and the result combines both.
        stack.push(l.multiply(r));
    }

    @Override
    public void visit(EquationCompiler.Divide aNode) {
        Unit r = (Unit) stack.pop();
        Unit l = (Unit) stack.pop();
        stack.push(l.divide(r));
    }

    @Override
    public void visit(EquationCompiler.Pow aNode) throws EquationCompiler.NodeVisitorException {
        Unit r = (Unit) stack.pop();
        Unit l = (Unit) stack.pop();
        try {
            // The exponent's unit must be dimensionless before pow checks the exponent node
            // itself.
            if (!r.isDimensionLess()) {
                throw new UnitException("Exponent with unit [" + r.getSymbol() + "]");
            }
            // pow reads the exponent subtree aNode.rhs, not its unit, to get the constant value.
            stack.push(pow(l, aNode.rhs));
        } catch (UnitException e) {
            throw new EquationCompiler.NodeVisitorException(e);
        }
    }

    /**
     * Leaves the operand's unit on top of the stack.
     */
    @Override
    public void visit(EquationCompiler.Neg aNode) {
        // same unit
    }

    @Override
    public void visit(EquationCompiler.Sin aNode) throws EquationCompiler.NodeVisitorException {
        dimensionless("sin");
    }

    @Override
    public void visit(EquationCompiler.Cos aNode) throws EquationCompiler.NodeVisitorException {
        dimensionless("cos");
    }
}
