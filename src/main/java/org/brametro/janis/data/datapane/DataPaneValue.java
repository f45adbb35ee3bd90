package org.brametro.janis.data.datapane;

import org.brametro.math.units.AbstractValue;

/**
 * A label and a value with its unit (and its uncertainty, if known).
 */
public class DataPaneValue extends DataPaneElement {

    public static final long serialVersionUID = 5350643909130537284L;

    private final AbstractValue value;
    private final AbstractValue uncertainty;

    /**
     * Same as passing a null uncertainty.
     */
    public DataPaneValue(String label, AbstractValue value) {
        this(label, value, null);
    }

    /**
     * @param uncertainty the uncertainty of the value, null if none
     */
    public DataPaneValue(String label, AbstractValue value, AbstractValue uncertainty) {
        super(label);
        this.value = value;
        this.uncertainty = uncertainty;
    }

    /**
     * With no uncertainty only the label and value appear; otherwise the uncertainty follows " +/-
     * ".
     */
    @Override
    public String toString() {
        return getLabel() + " " + value + (uncertainty == null ? "" : " +/- " + uncertainty);
    }
}
