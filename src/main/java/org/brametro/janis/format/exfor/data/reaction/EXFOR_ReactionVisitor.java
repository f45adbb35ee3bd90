package org.brametro.janis.format.exfor.data.reaction;

/**
 * Walk of a REACTION combination: its components and the operators between them, either in
 * infix order (as written) or in postfix order (operands first, for evaluation).
 */
public interface EXFOR_ReactionVisitor
{
    /**
     * Called once per reaction component. Each operator between components has its own method
     * below.
     */
    void visitComponent(EXFOR_ReactionImpl reactionComponent);

    /**
     * visitCombinationBegin and visitCombinationEnd surround the components and operators of one
     * combination.
     */
    void visitCombinationBegin();

    void visitCombinationEnd();

    /** operator '+' */
    void visitSum();

    /** operator '-' */
    void visitDifference();

    /** operator '*' */
    void visitProduct();

    /** operator '/' */
    void visitRatio();

    /** operator '//' : ratio for different values of independent variables */
    void visitRatioIndepVars();

    /** operator '=' */
    void visitTautology();

    /** operator ',' : obsolete, multiple representations of one quantity */
    void visitObsoleteOperator();
}
