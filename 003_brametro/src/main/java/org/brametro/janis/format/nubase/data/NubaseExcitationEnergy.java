package org.brametro.janis.format.nubase.data;

import java.math.BigDecimal;

/**
 * Excitation energy of an isomer (keV); "non-exist" for an isomer known not to exist.
 */
public class NubaseExcitationEnergy extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    public NubaseExcitationEnergy(String nubaseString) {
        super(nubaseString);
    }

    /**
     * @return the value in keV, <code>null</code> when the field holds no number
     */
    public BigDecimal getValue() {
        return parseNumber();
    }
}
