package org.brametro.janis.format.nubase.data;

/**
 * Reference of a NUBASE line (before NUBASE 2020), e.g. "97Ba12".
 */
public class NubaseReference extends NubaseField {

    /**
     * Sharing this value is harmless, because serialization also matches the class name.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public NubaseReference(String nubaseString) {
        super(nubaseString);
    }
}
