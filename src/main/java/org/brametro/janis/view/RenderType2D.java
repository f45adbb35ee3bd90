package org.brametro.janis.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.data.Variable;

/**
 * A rendering along one X axis: the variables of the data, those of them that may go on that axis
 * (all but the prohibited ones), and the one preferred.
 */
public abstract class RenderType2D extends RenderType {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Copied at construction and never changed afterwards; its order is the order of
     * getXAxisVariables.
     */
    private final Variable[] xVariables;
    /**
     * Always a subset of xVariables and never all of them, because setXAxisProhibitedVariable
     * takes back an addition that would leave no variable allowed.
     */
    private final Set<Variable> xAxisProhibitedVariables;
    /**
     * Never null and never a prohibited variable.
     */
    private Variable preferedXVariable;

    /**
     * The first variable is the preferred one until setPreferedXVariable changes it.
     */
    protected RenderType2D(Variable[] xAxisVariables) {
        super();
        if (xAxisVariables == null || xAxisVariables.length == 0)
            throw new IllegalArgumentException("xAxisVariables is null or empty");
        // Cloned so later changes to the caller's array do not change this rendering.
        this.xVariables = xAxisVariables.clone();
        this.xAxisProhibitedVariables = new LinkedHashSet<Variable>();
        this.preferedXVariable = xAxisVariables[0];
    }

    /**
     * @return the variables that may be put on the X axis, in the order given at construction
     */
    public Variable[] getXAxisVariables() {
        List<Variable> result = new ArrayList<Variable>(xVariables.length);
        for (Variable v : xVariables) {
            if (!xAxisProhibitedVariables.contains(v)) result.add(v);
        }
        return result.toArray(new Variable[result.size()]);
    }

    /**
     * @return all the X variables of the data, including those prohibited on the X axis
     */
    public Variable[] getXVariables() {
        return xVariables.clone();
    }

    /**
     * Forbids a variable on the X axis: the data still depends on it (its value is chosen apart),
     * but it is no more offered for the axis. When it was the preferred variable, the first
     * variable allowed becomes preferred.
     *
     * @throws IllegalArgumentException when the variable is not one of the X variables, or is the
     *         last one allowed
     */
    public void setXAxisProhibitedVariable(Variable v) {
        if (!Arrays.asList(xVariables).contains(v))
            throw new IllegalArgumentException("Not an X variable : " + v);
        // Added first so that getXAxisVariables reflects the new state; removed again when none
        // would be left, so a failing call changes nothing.
        xAxisProhibitedVariables.add(v);
        Variable[] allowed = getXAxisVariables();
        if (allowed.length == 0) {
            xAxisProhibitedVariables.remove(v);
            throw new IllegalArgumentException("No X variable would be left for the axis");
        }
        // Example: with X variables a, b, c and a preferred, prohibiting a makes b preferred;
        // prohibiting c keeps a.
        if (xAxisProhibitedVariables.contains(preferedXVariable)) preferedXVariable = allowed[0];
    }

    public Variable getPreferedXVariable() {
        return preferedXVariable;
    }

    /**
     * Only a variable allowed on the X axis can be preferred; any other leaves the choice as it
     * was.
     */
    public void setPreferedXVariable(Variable v) {
        // Stores the element of the array rather than v, so the preferred variable is always one
        // of the objects given at construction.
        for (Variable xv : getXAxisVariables()) {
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
        // Compared as sets, so order and duplicates do not matter: [a, b] and [b, a] are
        // compatible. Titles and preferred variables are not compared.
        return new HashSet<Variable>(Arrays.asList(getXAxisVariables()))
            .equals(new HashSet<Variable>(Arrays.asList(other.getXAxisVariables())));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RenderType2D)) return false;
        RenderType2D other = (RenderType2D) o;
        // Unlike isCompatible, the order of xVariables matters here; the prohibited sets are
        // compared as sets.
        return super.equals(o) && Arrays.equals(xVariables, other.xVariables)
            && xAxisProhibitedVariables.equals(other.xAxisProhibitedVariables)
            && preferedXVariable.equals(other.preferedXVariable);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 37 * result + Arrays.hashCode(xVariables);
        result = 37 * result + xAxisProhibitedVariables.hashCode();
        // Uses the same fields as equals, so equal renderings hash alike.
        return 37 * result + preferedXVariable.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "xVariables : " + Arrays.toString(xVariables) + "\n"
            + (xAxisProhibitedVariables.isEmpty() ? "" : "xAxisProhibitedVariables : " + xAxisProhibitedVariables + "\n")
            + "preferedXVariable : " + preferedXVariable + "\n";
    }
}
