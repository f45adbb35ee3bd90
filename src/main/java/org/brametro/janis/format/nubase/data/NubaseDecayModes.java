package org.brametro.janis.format.nubase.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Decay modes of a NUBASE line, separated by ';' : "B-=100", "A=90 3;B+=10 3".
 */
public class NubaseDecayModes extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    private final NubaseDecayMode[] modes;

    public NubaseDecayModes(String nubaseString) {
        super(nubaseString);
        List<NubaseDecayMode> list = new ArrayList<NubaseDecayMode>();
        // Blank pieces are skipped, so "" or a trailing ';' adds no mode.
        for (String mode : getNubaseString().split(";")) {
            if (mode.trim().length() > 0) {
                list.add(new NubaseDecayMode(mode));
            }
        }
        // The array is sized to the kept modes, with length 0 when the field is blank.
        modes = list.toArray(new NubaseDecayMode[list.size()]);
    }

    /**
     * @return the modes in file order; the caller must not change the array
     */
    public NubaseDecayMode[] getModes() {
        return modes;
    }

    /**
     * @return the first mode given, the main one, <code>null</code> when none
     */
    public NubaseDecayMode getMainDecayMode() {
        return modes.length > 0 ? modes[0] : null;
    }
}
