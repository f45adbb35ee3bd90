package org.brametro.janis.view;

import java.util.Arrays;
import java.util.HashSet;

import org.brametro.janis.data.Variable;

/**
 * A rendering along one X axis: the variables that may go on that axis, and the one preferred.
 */
public abstract class RenderType2D extends RenderType {

    public static final long serialVersionUID = 5350643909130537284L;

    private final Variable[] xAxisVariables;
    private Variable preferedXVariable;

    /**
     * The first variable is the preferred one until setPreferedXVariable changes it.
     */
    protected RenderType2D(Variable[] xAxisVariables) {
        super();
        if (xAxisVariables == null || xAxisVariables.length == 0)
            throw new IllegalArgumentException("xAxisVariables is null or empty");
        this.xAxisVariables = xAxisVariables.clone();
        this.preferedXVariable = xAxisVariables[0];
    }

    public Variable[] getXAxisVariables() {
        return xAxisVariables.clone();
    }

    /** Same as {@link #getXAxisVariables()}. */
    public Variable[] getXVariables() {
        return getXAxisVariables();
    }

    public Variable getPreferedXVariable() {
        return preferedXVariable;
    }

    /**
     * Only a variable of the X axis variables can be preferred; any other leaves the choice as
     * it was.
     */
    public void setPreferedXVariable(Variable v) {
        for (Variable xv : xAxisVariables) {
            if (xv.equals(v)) {
                preferedXVariable = xv;
                return;
            }
        }
    }

    /**
     * Two renderings are compatible when they offer the same X axis variables, whatever their
     * order.
     */
    public boolean isCompatible(RenderType2D other) {
        return new HashSet<Variable>(Arrays.asList(xAxisVariables))
            .equals(new HashSet<Variable>(Arrays.asList(other.xAxisVariables)));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RenderType2D)) return false;
        RenderType2D other = (RenderType2D) o;
        return super.equals(o) && Arrays.equals(xAxisVariables, other.xAxisVariables)
            && preferedXVariable.equals(other.preferedXVariable);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 37 * result + Arrays.hashCode(xAxisVariables);
        return 37 * result + preferedXVariable.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "xAxisVariables : " + Arrays.toString(xAxisVariables) + "\n"
            + "preferedXVariable : " + preferedXVariable + "\n";
    }
}
