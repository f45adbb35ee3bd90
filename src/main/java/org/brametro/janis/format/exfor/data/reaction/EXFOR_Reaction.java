/*
 * Base for parsed reactions, which form a tree. Each leaf is a single EXFOR_ReactionImpl, and each
 * inner node is a Combination whose operands are joined by operators. getComponents flattens the
 * tree to its single reactions in written order. acceptInfix and acceptPostfix walk the tree for
 * an EXFOR_ReactionVisitor, bracketing each combination with begin and end calls and letting each
 * Operator call its own visit method.
 */
package org.brametro.janis.format.exfor.data.reaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of a REACTION (or of the reaction part of MONITOR and ASSUMED): either a
 * single reaction ({@link EXFOR_ReactionImpl}) or a combination of reactions.
 */
public abstract class EXFOR_Reaction extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Operators of a reaction combination.
     */
    public enum Operator
    {
        /**
         * Each constant keeps the text it is written with; "//" and "/" are different constants,
         * since matching compares whole strings.
         */
        SUM("+"), DIFFERENCE("-"), PRODUCT("*"), RATIO("/"), RATIO_INDEP_VARS("//"), TAUTOLOGY("="), OBSOLETE(",");

        private final String exforCode;

        private Operator(String exforCode)
        {
            this.exforCode = exforCode;
        }

        /**
         * Exact, case-sensitive match over all constants; any other text, e.g. "%", throws.
         */
        public static Operator fromExforCode(String code) throws EXFOR_Exception
        {
            for (Operator op : values())
            {
                if (op.exforCode.equals(code))
                {
                    return op;
                }
            }
            throw new EXFOR_Exception("Unknown reaction combination operator", code);
        }

        void accept(EXFOR_ReactionVisitor visitor)
        {
            switch (this)
            {
                case SUM:
                    visitor.visitSum();
                    break;
                case DIFFERENCE:
                    visitor.visitDifference();
                    break;
                case PRODUCT:
                    visitor.visitProduct();
                    break;
                case RATIO:
                    visitor.visitRatio();
                    break;
                case RATIO_INDEP_VARS:
                    visitor.visitRatioIndepVars();
                    break;
                case TAUTOLOGY:
                    visitor.visitTautology();
                    break;
                // Only OBSOLETE is left for the default branch.
                default:
                    visitor.visitObsoleteOperator();
                    break;
            }
        }
    }

    /**
     * A combination "(R1) op (R2) op ..." of reactions, themselves single or combined.
     */
    public static class Combination extends EXFOR_Reaction
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final List<EXFOR_Reaction> operands;
        private final List<Operator> operators;

        public Combination(String exforString, List<EXFOR_Reaction> operands, List<Operator> operators)
        {
            super(exforString);
            // n operands need n - 1 operators, e.g. three reactions joined by two operators.
            if (operands.size() != operators.size() + 1)
            {
                throw new IllegalArgumentException(operands.size() + " operands for " + operators.size() + " operators");
            }
            // Copies, so later changes to the caller's lists do not alter the combination.
            this.operands = new ArrayList<>(operands);
            this.operators = new ArrayList<>(operators);
        }

        public List<EXFOR_Reaction> getOperands()
        {
            return Collections.unmodifiableList(operands);
        }

        public List<Operator> getOperators()
        {
            return Collections.unmodifiableList(operators);
        }

        @Override
        public List<EXFOR_ReactionImpl> getComponents()
        {
            // Recursion reaches every leaf: ((A+B)/C) gives [A, B, C].
            List<EXFOR_ReactionImpl> result = new ArrayList<>();
            for (EXFOR_Reaction operand : operands)
            {
                result.addAll(operand.getComponents());
            }
            return result;
        }

        @Override
        public void acceptInfix(EXFOR_ReactionVisitor visitor)
        {
            visitor.visitCombinationBegin();
            // Infix order writes operand 0, then each operator followed by its right operand: A
            // op1 B op2 C.
            operands.get(0).acceptInfix(visitor);
            for (int i = 0; i < operators.size(); i++)
            {
                operators.get(i).accept(visitor);
                operands.get(i + 1).acceptInfix(visitor);
            }
            visitor.visitCombinationEnd();
        }

        /**
         * Operators are applied from left to right: (A op1 B op2 C) is visited as A B op1 C op2.
         */
        @Override
        public void acceptPostfix(EXFOR_ReactionVisitor visitor)
        {
            visitor.visitCombinationBegin();
            // No precedence applies: A - B / C is visited as A B - C /, which evaluates (A - B) /
            // C.
            operands.get(0).acceptPostfix(visitor);
            for (int i = 0; i < operators.size(); i++)
            {
                operands.get(i + 1).acceptPostfix(visitor);
                operators.get(i).accept(visitor);
            }
            visitor.visitCombinationEnd();
        }
    }

    /**
     * Protected, so only the two kinds of reaction above can be built.
     */
    protected EXFOR_Reaction(String exforString)
    {
        super(exforString);
    }

    /**
     * @return the single reactions of this reaction, in the order they are written
     */
    public abstract List<EXFOR_ReactionImpl> getComponents();

    public abstract void acceptInfix(EXFOR_ReactionVisitor visitor);

    public abstract void acceptPostfix(EXFOR_ReactionVisitor visitor);

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitReaction(this);
    }
}
