/*
 * Describes a query on a function of several variables as two arrays indexed like the variables
 * array, holding fixed flags and fixed values, plus at most one requested variable. Requesting a
 * variable clears its fixed slot, and fixing it cancels the request, so no variable is both
 * requested and fixed. constructUnder copies this state minus one variable into a new query, and
 * toString prints each variable as requested, fixed or free.
 */
package org.brametro.janis.data;

import java.io.Serializable;

/**
 * Query on a function of several variables: one requested (free) variable, the others fixed to
 * a value (or left unset).
 */
public class VariableValuesFunctionQuery implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final Variable[] variables;
    private final double[] fixedValues;
    private final boolean[] fixed;
    private Variable requestedVariable;

    public VariableValuesFunctionQuery(Variable[] variables) {
        this.variables = variables;
        this.fixedValues = new double[variables.length];
        this.fixed = new boolean[variables.length];
        // Unset slots hold NaN, but only the fixed flags tell whether a slot is set, since NaN can
        // also be passed as a fixed value.
        java.util.Arrays.fill(fixedValues, Double.NaN);
        this.requestedVariable = null;
    }

    /**
     * Linear search by equals, with the first match winning. An absent variable throws
     * IllegalArgumentException, which every public accessor passes on.
     */
    private int indexOfVariable(Variable v) {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].equals(v)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Variable [" + v + "] not found in this query");
    }

    public Variable getRequestedVariable() {
        return requestedVariable;
    }

    /**
     * Sets the free variable of the query (it is no longer fixed).
     */
    public void setRequestedVariable(Variable v) {
        int i = indexOfVariable(v);
        // Clearing the slot keeps the requested variable from also counting as fixed. A previously
        // requested variable is simply left free.
        fixed[i] = false;
        fixedValues[i] = Double.NaN;
        this.requestedVariable = v;
    }

    public void setFixedValue(Variable v, double value) {
        int i = indexOfVariable(v);
        // Fixing the requested variable leaves the query with no requested variable at all.
        if (v.equals(requestedVariable)) {
            requestedVariable = null;
        }
        fixed[i] = true;
        fixedValues[i] = value;
    }

    public boolean isFixed(Variable v) {
        return fixed[indexOfVariable(v)];
    }

    /**
     * @return the value the variable is fixed to
     * @throws IllegalStateException if it is not fixed
     */
    public double getFixedValue(Variable v) {
        int i = indexOfVariable(v);
        if (!fixed[i]) {
            throw new IllegalStateException("Variable [" + v + "] is not fixed in this query");
        }
        return fixedValues[i];
    }

    /**
     * @return the same query on the other variables (the removed one must not be the requested
     *         one)
     */
    public VariableValuesFunctionQuery constructUnder(Variable variableToRemove) {
        // For variables [a, b, c] with b removed (iRemoved = 1), vars becomes [a, c] and the
        // second loop copies slots 0 and 2 into slots 0 and 1.
        int iRemoved = indexOfVariable(variableToRemove);
        Variable[] vars = new Variable[variables.length - 1];
        for (int i = 0, j = 0; i < variables.length; i++) {
            if (i != iRemoved) {
                vars[j++] = variables[i];
            }
        }
        VariableValuesFunctionQuery result = new VariableValuesFunctionQuery(vars);
        for (int i = 0, j = 0; i < variables.length; i++) {
            if (i != iRemoved) {
                result.fixed[j] = fixed[i];
                result.fixedValues[j] = fixedValues[i];
                j++;
            }
        }
        // Removing the requested variable does not fail; the result just has no requested
        // variable.
        if (requestedVariable != null && !requestedVariable.equals(variableToRemove)) {
            result.requestedVariable = requestedVariable;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < variables.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(variables[i].getSymbol());
            // For [x, y, z] with x requested and y fixed to 2, this prints [x=?, y=2.0, z].
            if (variables[i].equals(requestedVariable)) {
                sb.append("=?");
            } else if (fixed[i]) {
                sb.append('=').append(fixedValues[i]);
            }
        }
        return sb.append(']').toString();
    }
}
