/*
 * Immutable pairing of a column type, which must be non-null, with a variable that may be null;
 * toString renders ColDefTypAndVar[T,V] from both parts' own strings, printing null for a missing
 * variable.
 */
package org.brametro.janis.app.gui.owndata;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.own.filters.OwnDataColumnType;

public class ColumnDefinitionTypeAndVariable {
    private final OwnDataColumnType type;
    private final Variable variable;

    public ColumnDefinitionTypeAndVariable(OwnDataColumnType type, Variable variable) {
        super();
        // Checked here so getType never returns null.
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        this.type = type;
        this.variable = variable;
    }

    public OwnDataColumnType getType() {
        return type;
    }

    public Variable getVariable() {
        return variable;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ColDefTypAndVar[");
        sb.append(type);
        sb.append(',');
        sb.append(variable);
        sb.append(']');
        return sb.toString();
    }
}
