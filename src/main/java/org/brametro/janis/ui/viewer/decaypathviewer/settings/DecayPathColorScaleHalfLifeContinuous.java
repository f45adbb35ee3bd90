/*
 * Holds the settings of a continuous half-life color scale. These are a lower and an upper
 * half-life bound, held as Value objects, plus colors for each bound, for values beyond either
 * bound, and for stable and unknown cases. A parent AbstractSettings owns each instance, which is
 * built either with defaults or as a copy of another instance. initializeFromSettings and
 * storeSettings read and write the same eight keys under a dotted prefix. Every setter stores the
 * new value first and then reports the change under the field's name.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.awt.Color;
import java.math.BigDecimal;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Prefix;
import org.brametro.math.units.SIUnit;
import org.brametro.math.units.Units;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.settings.Settings;

/**
 * Continuous color scale for half life
 */
public class DecayPathColorScaleHalfLifeContinuous extends AbstractSettings {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Lower bound of the scale. It defaults to one millisecond, built from the SI second with the
     * milli prefix.
     */
    private Value valueMin;
    private Value valueMax;

    private Color colorBelowMin;
    private Color colorMin;
    private Color colorMax;
    private Color colorAboveMax;
    private Color colorStable;
    private Color colorUnknown;

    public DecayPathColorScaleHalfLifeContinuous(AbstractSettings parentSettings) {
        super(parentSettings, "colorScaleHalfLifeContinuous");
        valueMin = new BigDecimalValue(BigDecimal.ONE, Prefix.MILLI.unit(SIUnit.SECOND));
        // The upper default is one giga-year; the year unit is looked up by its symbol "yr"
        // through Units.getInstance() and scaled by the giga prefix.
        valueMax = new BigDecimalValue(BigDecimal.ONE, Prefix.GIGA.unit(Units.getInstance().getFromSymbol("yr")));
        colorBelowMin = new Color(200, 100, 0);
        colorMin = Color.red;
        colorMax = Color.blue.darker();
        // colorAboveMax is derived from colorMax only once, here, so a later setColorMax leaves it
        // unchanged.
        colorAboveMax = colorMax.darker();
        colorStable = Color.black;
        colorUnknown = Color.white;
    }

    /**
     * Copies the field references, so the copy shares toCopy's Value and Color objects;
     * java.awt.Color instances are immutable.
     */
    public DecayPathColorScaleHalfLifeContinuous(AbstractSettings parentSettings, DecayPathColorScaleHalfLifeContinuous toCopy) {
        super(parentSettings, toCopy);
        this.valueMin = toCopy.valueMin;
        this.valueMax = toCopy.valueMax;
        this.colorBelowMin = toCopy.colorBelowMin;
        this.colorMin = toCopy.colorMin;
        this.colorMax = toCopy.colorMax;
        this.colorAboveMax = toCopy.colorAboveMax;
        this.colorStable = toCopy.colorStable;
        this.colorUnknown = toCopy.colorUnknown;
    }

    /**
     * The prefix must end with '.' because keys are formed by plain concatenation. For example,
     * prefix "a.colors.halfLifeContinuous." yields the key
     * "a.colors.halfLifeContinuous.value.min". A prefix without the dot throws
     * IllegalArgumentException before any field is changed.
     */
    @Override
    public void initializeFromSettings(Settings settings, String prefix) {
        if (!prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix should ends with '.'");
        }
        // Bounds are kept as text and parsed back here, so loading relies on ValueFormat.parse
        // accepting what Value.toString wrote in storeSettings.
        valueMin = ValueFormat.parse(settings.getString(prefix + "value.min"));
        valueMax = ValueFormat.parse(settings.getString(prefix + "value.max"));
        colorBelowMin = settings.getColor(prefix + "color.belowMin");
        colorMin = settings.getColor(prefix + "color.min");
        colorMax = settings.getColor(prefix + "color.max");
        colorAboveMax = settings.getColor(prefix + "color.aboveMax");
        colorStable = settings.getColor(prefix + "color.stable");
        colorUnknown = settings.getColor(prefix + "color.unknown");
    }

    /**
     * Writes exactly the keys that initializeFromSettings reads, after the same trailing-dot
     * check, so a stored instance can be reloaded under the same prefix.
     */
    @Override
    public void storeSettings(Settings settings, String prefix) {
        if (!prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix should end with '.'");
        }
        settings.setString(prefix + "value.min", valueMin.toString());
        settings.setString(prefix + "value.max", valueMax.toString());
        settings.setColor(prefix + "color.belowMin", colorBelowMin);
        settings.setColor(prefix + "color.min", colorMin);
        settings.setColor(prefix + "color.max", colorMax);
        settings.setColor(prefix + "color.aboveMax", colorAboveMax);
        settings.setColor(prefix + "color.stable", colorStable);
        settings.setColor(prefix + "color.unknown", colorUnknown);
    }

    public Value getValueMin() {
        return valueMin;
    }

    /**
     * Stores the bound, then reports it under "valueMin". No check is made that it stays below
     * valueMax.
     */
    public void setValueMin(Value min) {
        this.valueMin = min;
        firePropertyChange("valueMin", this.valueMin);
    }

    public Value getValueMax() {
        return valueMax;
    }

    public void setValueMax(Value max) {
        this.valueMax = max;
        firePropertyChange("valueMax", this.valueMax);
    }

    public Color getColorBelowMin() {
        return colorBelowMin;
    }

    public void setColorBelowMin(Color colorBelowMin) {
        this.colorBelowMin = colorBelowMin;
        firePropertyChange("colorBelowMin", colorBelowMin);
    }

    public Color getColorMin() {
        return colorMin;
    }

    public void setColorMin(Color colorMin) {
        this.colorMin = colorMin;
        firePropertyChange("colorMin", colorMin);
    }
    public Color getColorMax() {
        return colorMax;
    }

    public void setColorMax(Color colorMax) {
        this.colorMax = colorMax;
        firePropertyChange("colorMax", colorMax);
    }

    public Color getColorAboveMax() {
        return colorAboveMax;
    }

    public void setColorAboveMax(Color colorAboveMax) {
        this.colorAboveMax = colorAboveMax;
        firePropertyChange("colorAboveMax", colorAboveMax);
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

}
