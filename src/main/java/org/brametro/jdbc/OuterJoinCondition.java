package org.brametro.jdbc;

/**
 * The expressions that participate in the ON clause of the outer join.
 */
public class OuterJoinCondition {

    /**
     * Left and right are the compared expressions and middle is placed between them, most likely
     * the operator; each policy builds its own SQL from them.
     */
    public String expressionLeft;
    public String expressionMiddle;
    public String expressionRight;

    public OuterJoinCondition(final String expressionLeft, final String expressionMiddle, final String expressionRight) {
        this.expressionLeft = expressionLeft;
        this.expressionMiddle = expressionMiddle;
        this.expressionRight = expressionRight;
    }

}
