package org.brametro.janis.format.nubase.data;

/**
 * Uncertainty of the half-life, in the unit of the half-life; for limits the field may hold a
 * text.
 */
public class NubaseHalfLifeUncertainty extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Nothing is parsed here; the text is kept trimmed, as written.
     */
    public NubaseHalfLifeUncertainty(String nubaseString) {
        super(nubaseString);
    }
}
