/*
 * A NUBASE field, kept by NubaseYear, that holds the year of discovery.
 */
package org.brametro.janis.format.nubase.data;

/**
 * Year of discovery.
 */
public class NubaseDiscoveryYear extends NubaseYear {

    public static final long serialVersionUID = 5350643909130537284L;

    public NubaseDiscoveryYear(String nubaseString) {
        super(nubaseString);
    }
}
