package org.brametro.janis.format.nubase.data;

/**
 * Year of the ENSDF archival file.
 */
public class NubaseENSDFArchivalYear extends NubaseYear {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Adds nothing to NubaseYear; the type alone marks the archival year.
     */
    public NubaseENSDFArchivalYear(String nubaseString) {
        super(nubaseString);
    }
}
