package org.brametro.janis.format.own.filters;

import java.io.Serializable;

import org.brametro.janis.data.Variable;
import org.brametro.math.units.Unit;

/**
 * Definition of a column of pasted data: its type, the variable it gives and the unit of its
 * numbers. Variable and unit may be <code>null</code> while the user has not chosen them.
 */
public class OwnDataColumnDefinition implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final OwnDataColumnType type;
    private final Variable variable;
    private final Unit unit;

    /**
     * No argument is checked here; a null type would show as "null" in toString.
     */
    public OwnDataColumnDefinition(OwnDataColumnType type, Variable variable, Unit unit)
    {
        this.type = type;
        this.variable = variable;
        this.unit = unit;
    }

    public OwnDataColumnType getType()
    {
        return type;
    }

    public Variable getVariable()
    {
        return variable;
    }

    public Unit getUnit()
    {
        return unit;
    }

    @Override
    public String toString()
    {
        // A null variable or unit is left out of the text, so a column with neither shows its type
        // label alone, e.g. "Unassigned".
        return type + (variable == null ? "" : " " + variable.getSymbol()) + (unit == null ? "" : " (" + unit.getSymbol() + ")");
    }
}
