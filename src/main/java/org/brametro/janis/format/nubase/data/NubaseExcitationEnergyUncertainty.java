/*
 * Keeps the excitation energy uncertainty text as written; NubaseField supplies the empty test,
 * the '#' test and equality.
 */
package org.brametro.janis.format.nubase.data;

/**
 * Uncertainty of the excitation energy (keV).
 */
public class NubaseExcitationEnergyUncertainty extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    public NubaseExcitationEnergyUncertainty(String nubaseString) {
        super(nubaseString);
    }
}
