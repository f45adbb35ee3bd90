package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;

import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * Displays beta+/EC, beta-, alpha, IT, SF, p, n or stable if there are no
 * decay.
 *
 */
public abstract class ColorModeAbstractBranching extends ColorMode {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Decay type codes, in the order of the colors.
     */
    private static final int[] BRANCHING_TYPES = new int[]{2, 1, 4, 3, 6, 7, 5, 20, 10};

    protected ColorModeAbstractBranching() {
        super("BRANCHING",
                new Color[]{Color.orange, new Color(115, 115, 255), Color.yellow, new Color(0, 128, 0), Color.green, Color.red, Color.magenta, Color.black, Color.white},
                new String[]{"EC, Beta+", "Beta-", "Alpha", "IT", "SF", "p", "n", "Stable", "Unknown"});
    }
    
    @Override
    public Color getStateColor(final MiniMaterialState miniMatState) {
        // A code not found in BRANCHING_TYPES gets dark gray, which ignores the active flags and
        // is never null.
        final int branching = getBranching(miniMatState);
        for (int i=0;i<BRANCHING_TYPES.length;i++) {
            if (BRANCHING_TYPES[i]==branching) {
                return getColor(i);
            }
        }
        return Color.darkGray;
    }

    protected abstract int getBranching(MiniMaterialState data);


}
