package org.brametro.janis.data.datapane;

import org.brametro.math.units.AbstractValue;

/**
 * A label and a value with its unit.
 */
public class DataPaneValue extends DataPaneElement {

    public static final long serialVersionUID = 5350643909130537284L;

    private final AbstractValue value;

    public DataPaneValue(String label, AbstractValue value) {
        super(label);
        this.value = value;
    }

    public AbstractValue getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getLabel() + " " + value;
    }
}
