/*
 * Pairs a variable with the unit its values are given in, and finds the unit of a variable among
 * an array of such pairs. Equality compares both the variable and the unit, a null unit being
 * equal only to another null unit.
 */
package org.brametro.janis.data;

import java.io.Serializable;

import org.brametro.math.units.Unit;

/**
 * A variable with the unit its values are given in.
 */
public class VariableDimension implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final Variable variable;
    private final Unit unit;

    public VariableDimension(Variable variable, Unit unit) {
        this.variable = variable;
        this.unit = unit;
    }

    public Variable getVariable() {
        return variable;
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * @return the unit of the dimension holding the variable
     * @throws IllegalArgumentException if no dimension holds it
     */
    public static Unit getUnit(VariableDimension[] dimensions, Variable variable) {
        // Linear search: the first dimension holding the variable wins, so if a variable appears
        // twice, the unit of its later entry is never returned.
        for (VariableDimension dim : dimensions) {
            if (dim.variable.equals(variable)) {
                return dim.unit;
            }
        }
        throw new IllegalArgumentException("Variable [" + variable + "] not found in dimensions");
    }

    /**
     * Same as {@link #getUnit(VariableDimension[], Variable)}.
     */
    public static Unit getUnitForVariable(VariableDimension[] dimensions, Variable variable) {
        return getUnit(dimensions, variable);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VariableDimension)) {
            return false;
        }
        VariableDimension o = (VariableDimension) obj;
        return variable.equals(o.variable) && ((unit == null) ? o.unit == null : unit.equals(o.unit));
    }

    @Override
    public int hashCode() {
        // Equal dimensions have the same variable and unit, so they get equal hashes; a null unit
        // counts as 0.
        return variable.hashCode() * 31 + (unit == null ? 0 : unit.hashCode());
    }

    @Override
    public String toString() {
        // A null unit prints as empty brackets, e.g. "E []" for the incident energy.
        return variable.getSymbol() + " [" + (unit == null ? "" : unit.getSymbol()) + "]";
    }
}
