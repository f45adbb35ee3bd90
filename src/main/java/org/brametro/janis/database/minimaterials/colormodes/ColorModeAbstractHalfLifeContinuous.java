/*
 * Colors a state by half-life on a logarithmic blend from 1 ms to the same upper bound the
 * discrete half-life mode labels 1Gy. Values outside that range, stable values and unknown values
 * each get their own fixed color. Subclasses supply the half-life.
 */
package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;

import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.tools.ColorToolbox;

/**
 * Displays half life on a logarithmic color scale
 *
 */
public abstract class ColorModeAbstractHalfLifeContinuous extends ColorMode {

    public static final long serialVersionUID = 5350643909130537284L;

    private static final double MIN_BOUND = 0.001;
    private static final double MAX_BOUND = 3.15569259747E16;

    protected ColorModeAbstractHalfLifeContinuous() {
        super("HALF-LIFE (continuous)",
                new Color[]{new Color(204, 204, 0), Color.red, Color.blue.darker(), Color.blue.darker().darker(), Color.black, Color.white},
                new String[]{"T < 1ms", "T = 1ms", "T = 1Gy", "T > 1Gy", "Stable", "Unknown"});
    }

    @Override
    public Color getStateColor(final MiniMaterialState miniMatState) {
        // NaN means unknown and infinity means stable. Both are checked first because infinity
        // would also pass the MAX_BOUND test.
        final double hl = getHalfLife(miniMatState);

        if (Double.isNaN(hl)) {
            return getColor(5); // UNKNOWN;
        }
        if (Double.isInfinite(hl)) {
            return getColor(4); // STABLE
        }
        if (hl < MIN_BOUND) {
            return getColor(0); // < 1ms
        }
        if (hl > MAX_BOUND) {
            return getColor(3); // > 1Gy
        }

        final Color col1 = getColor(1);
        final Color col2 = getColor(2);

        // The blend needs both end colors, so if either is inactive no color is returned.
        if (col1 == null || col2 == null) {
            return null; // inactive colors
        }

        // The blend position is log(hl) between the log bounds. A half-life of exactly MIN_BOUND
        // lands on the col1 end.
        return ColorToolbox.rgbGradient(Math.log(MIN_BOUND), col1, Math.log(MAX_BOUND), col2, Math.log(hl));
    }

    protected abstract double getHalfLife(MiniMaterialState data);
}
