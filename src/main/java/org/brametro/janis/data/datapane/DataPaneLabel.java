package org.brametro.janis.data.datapane;

/**
 * A line of text alone, in a style.
 */
public class DataPaneLabel extends DataPaneElement {

    public static final long serialVersionUID = 5350643909130537284L;

    /** How the line is shown */
    public enum Style {
        NORMAL,
        WARNING
    }

    private final Style style;

    public DataPaneLabel(String label) {
        this(label, Style.NORMAL);
    }

    /**
     * toString is inherited, so the style does not show in it.
     */
    public DataPaneLabel(String label, Style style) {
        super(label);
        this.style = style;
    }
}
