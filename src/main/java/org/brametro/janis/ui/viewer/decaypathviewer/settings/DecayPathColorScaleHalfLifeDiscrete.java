/*
 * Holds the settings of a discrete half-life color scale: a static table of seven ascending
 * bounds, an array of seven range colors, and colors for stable and unknown cases. Colors are
 * loaded and stored under numbered keys below a dotted prefix. Each setter reports its change, and
 * the per-range setters all report under the single property name "colors".
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.awt.Color;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.settings.Settings;

/**
 * Discrete color scale for half life
 */
public class DecayPathColorScaleHalfLifeDiscrete extends AbstractSettings {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Seven ascending bounds, matching the seven default entries of colors. The table is shared by
     * all instances and handed out only as copies from getBounds.
     */
    private static final double[] BOUNDS = new double[] {
        1e-3, 1, 120, 3600, 86400, 3.15569259747e+7, 3.15569259747e+16
    };
    /**
     * Holds seven entries by default; getColorRange0 through getColorRange6 and their setters
     * index it directly and assume at least seven entries.
     */
    private Color[] colors;
    private Color colorStable = Color.black;
    private Color colorUnknown = Color.white;

    public DecayPathColorScaleHalfLifeDiscrete(AbstractSettings parentSettings) {
        super(parentSettings, "colorScaleHalfLifeDiscrete");
        colors = new Color[] {
            new Color(200, 100, 0),
            Color.red,
            Color.orange,
            Color.yellow,
            Color.green,
            Color.blue,
            Color.magenta,
        };
        colorStable = Color.black;
        colorUnknown = Color.white;
    }

    public DecayPathColorScaleHalfLifeDiscrete(AbstractSettings parentSettings, DecayPathColorScaleHalfLifeDiscrete toCopy) {
        super(parentSettings, toCopy);
        // Copies the array so the new instance can change its range colors without touching
        // toCopy's array.
        this.colors = new Color[toCopy.colors.length];
        System.arraycopy(toCopy.colors, 0, colors, 0, toCopy.colors.length);
        this.colorStable = toCopy.colorStable;
        this.colorUnknown = toCopy.colorUnknown;
    }

    @Override
    public void initializeFromSettings(Settings settings, String prefix) {
        if (!prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix should ends with '.'");
        }
        // Reads one key per current array entry, e.g. "color.0" to "color.6" for the default
        // seven. The array's length, not the stored settings, decides how many keys are read.
        for (int i = 0; i < colors.length; i++) {
            colors[i] = settings.getColor(prefix + "color." + i);
        }
        colorStable = settings.getColor(prefix + "color.stable");
        colorUnknown = settings.getColor(prefix + "color.unknown");
    }

    @Override
    public void storeSettings(Settings settings, String prefix) {
        if (!prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix should end with '.'");
        }
        for (int i = 0; i < colors.length; i++) {
            settings.setColor(prefix + "color." + i, colors[i]);
        }
        settings.setColor(prefix + "color.stable", colorStable);
        settings.setColor(prefix + "color.unknown", colorUnknown);
    }

    /**
     * Returns a fresh copy on each call, so callers cannot alter the shared table.
     */
    public static double[] getBounds() {
        double[] r = new double[BOUNDS.length];
        System.arraycopy(BOUNDS, 0, r, 0, BOUNDS.length);
        return r;
    }

    /**
     * Returns the live array; writing into it changes this instance without firing a property
     * change.
     */
    public Color[] getColors() {
        return colors;
    }

    /**
     * Keeps the caller's array itself, and its length then decides how many numbered keys later
     * loads and stores use.
     */
    public void setColors(Color[] colors) {
        this.colors = colors;
        firePropertyChange("colors", colors);
    }

    public Color getColorStable() {
        return colorStable;
    }

    public void setColorStable(Color colorStable) {
        this.colorStable = colorStable;
        firePropertyChange("colorStable", colorStable);
    }

    public Color getColorUnknown() {
        return colorUnknown;
    }

    public void setColorUnknown(Color colorUnknown) {
        this.colorUnknown = colorUnknown;
        firePropertyChange("colorUnknown", colorUnknown);
    }

    public Color getColorRange0() {
        return colors[0];
    }

    public Color getColorRange1() {
        return colors[1];
    }

    public Color getColorRange2() {
        return colors[2];
    }

    public Color getColorRange3() {
        return colors[3];
    }

    public Color getColorRange4() {
        return colors[4];
    }

    public Color getColorRange5() {
        return colors[5];
    }

    public Color getColorRange6() {
        return colors[6];
    }

    /**
     * Replaces one entry in place and reports the whole array under "colors".
     */
    public void setColorRange0(Color c) {
        colors[0] = c;
        firePropertyChange("colors", colors);
    }

    public void setColorRange1(Color c) {
        colors[1] = c;
        firePropertyChange("colors", colors);
    }

    public void setColorRange2(Color c) {
        colors[2] = c;
        firePropertyChange("colors", colors);
    }

    public void setColorRange3(Color c) {
        colors[3] = c;
        firePropertyChange("colors", colors);
    }

    public void setColorRange4(Color c) {
        colors[4] = c;
        firePropertyChange("colors", colors);
    }

    public void setColorRange5(Color c) {
        colors[5] = c;
        firePropertyChange("colors", colors);
    }

    public void setColorRange6(Color c) {
        colors[6] = c;
        firePropertyChange("colors", colors);
    }

}
