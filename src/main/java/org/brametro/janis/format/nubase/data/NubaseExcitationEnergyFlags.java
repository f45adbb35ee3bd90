package org.brametro.janis.format.nubase.data;

/**
 * Flags of the excitation energy (origin of the value: "EU" uncertain, "RQ" from reaction,
 * "AD" from alpha decay...).
 */
public class NubaseExcitationEnergyFlags extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Kept as text, since flags are codes; a blank field gives isEmpty() true.
     */
    public NubaseExcitationEnergyFlags(String nubaseString) {
        super(nubaseString);
    }
}
