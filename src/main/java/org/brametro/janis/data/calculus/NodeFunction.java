/*
 * Applies one arithmetic or trigonometric operation, chosen by kind, to the operand values that
 * OperandsFunction gathers, so a tree of these evaluates a compiled equation.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.Function;

/**
 * Function of one node of an equation tree, computed from the functions of its children.
 */
class NodeFunction extends OperandsFunction {

    public static final long serialVersionUID = 5350643909130537284L;

    /** Operations of the nodes */
    enum Kind { CONSTANT, IDENTITY, PLUS, MINUS, MULT, DIVIDE, POW, NEG, SIN, COS }

    private final Kind kind;
    private final double constant;

    /**
     * The number of operands must suit the kind, because combine reads ys[0] and ys[1] by
     * position: one operand for IDENTITY, NEG, SIN and COS, two for the binary kinds, while
     * CONSTANT reads none.
     */
    NodeFunction(Kind kind, Function[] operands, double[][] xFactors, double[] yFactors, double constant) {
        super(operands, xFactors, yFactors);
        this.kind = kind;
        this.constant = constant;
    }

    @Override
    protected double combine(double[] ys) {
        switch (kind) {
        case CONSTANT:
            // Operands are ignored here, and the stored constant is returned.
            return constant;
        case IDENTITY:
            return ys[0];
        case PLUS:
            return ys[0] + ys[1];
        case MINUS:
            return ys[0] - ys[1];
        case MULT:
            return ys[0] * ys[1];
        case DIVIDE:
            // A zero divisor gives NaN instead of an infinity.
            return ys[1] == 0.0 ? Double.NaN : ys[0] / ys[1];
        case POW:
            return Math.pow(ys[0], ys[1]);
        case NEG:
            return -ys[0];
        case SIN:
            return Math.sin(ys[0]);
        default:
            // Only COS reaches the default branch.
            return Math.cos(ys[0]);
        }
    }

    @Override
    public String toString() {
        // Shows only the kind name, for example "PLUS".
        return kind.toString();
    }
}
