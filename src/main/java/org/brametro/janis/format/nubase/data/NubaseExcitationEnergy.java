package org.brametro.janis.format.nubase.data;

/**
 * Excitation energy of an isomer (keV); "non-exist" for an isomer known not to exist.
 */
public class NubaseExcitationEnergy extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Kept as text, since the field may read "non-exist" rather than a number.
     */
    public NubaseExcitationEnergy(String nubaseString) {
        super(nubaseString);
    }
}
