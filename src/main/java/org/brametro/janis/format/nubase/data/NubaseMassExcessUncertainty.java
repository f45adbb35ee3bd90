package org.brametro.janis.format.nubase.data;

import java.math.BigDecimal;

/**
 * Uncertainty of the mass excess (keV).
 */
public class NubaseMassExcessUncertainty extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    public NubaseMassExcessUncertainty(String nubaseString) {
        super(nubaseString);
    }

    /**
     * @return the value in keV, <code>null</code> when the field holds no number
     */
    public BigDecimal getValue() {
        // Read the same way as the mass excess itself, so both fields give null on the same
        // inputs.
        return parseNumber();
    }
}
