package org.brametro.janis.data.datapane;

import java.io.Serializable;

/**
 * One line of the description pane of a data: a label, possibly with a text or a value.
 */
public abstract class DataPaneElement implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String label;

    protected DataPaneElement(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Subclasses append their text or value to this label.
     */
    @Override
    public String toString() {
        return label;
    }
}
