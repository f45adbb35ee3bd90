/*
 * Description-pane line that joins a label and a text.
 */
package org.brametro.janis.data.datapane;

/**
 * A label and a text.
 */
public class DataPaneText extends DataPaneElement {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String text;

    public DataPaneText(String label, String text) {
        super(label);
        this.text = text;
    }

    @Override
    public String toString() {
        // Label and text are joined by one space, so "Unit:" and "V" give "Unit: V".
        return getLabel() + " " + text;
    }
}
