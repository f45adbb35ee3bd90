/*
 * Colors an arrow by its branching ratio: ratios below valueMin get colorBelowMin, and the rest
 * are placed on a logarithmic scale from valueMin up to 1 and blended between colorMin and
 * colorMax. The scale starts from fixed defaults, can be copied, and is read from and written to a
 * flat settings store under a prefix ending in '.'. Each setter fires a property change named
 * after the field.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.awt.Color;
import java.math.BigDecimal;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.settings.Settings;
import org.brametro.tools.ColorToolbox;

/**
 * Color scale of the branching ratios of the arrows: from colorMin at valueMin to colorMax at 1
 * (100%), on a logarithmic scale; branchings below valueMin get colorBelowMin.
 */
public class DecayPathColorScaleBranching extends AbstractSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	private double valueMin;
	private Color colorBelowMin;
	private Color colorMin;
	private Color colorMax;

	public DecayPathColorScaleBranching(AbstractSettings parentSettings) {
		super(parentSettings, "colorScaleBranching");
		// With this default the scale spans three decades, from 0.1% to 100%.
		valueMin = 0.001;
		colorBelowMin = Color.lightGray;
		colorMin = Color.yellow;
		colorMax = Color.red;
	}

	public DecayPathColorScaleBranching(AbstractSettings parentSettings, DecayPathColorScaleBranching toCopy) {
		super(parentSettings, toCopy);
		this.valueMin = toCopy.valueMin;
		this.colorBelowMin = toCopy.colorBelowMin;
		this.colorMin = toCopy.colorMin;
		this.colorMax = toCopy.colorMax;
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		if (!prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix should ends with '.'");
		}
		// Reads the same keys storeSettings writes, so a stored scale reads back unchanged.
		valueMin = settings.getDouble(prefix + "value.min");
		colorBelowMin = settings.getColor(prefix + "color.belowMin");
		colorMin = settings.getColor(prefix + "color.min");
		colorMax = settings.getColor(prefix + "color.max");
	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix should end with '.'");
		}
		settings.setDouble(prefix + "value.min", valueMin);
		settings.setColor(prefix + "color.belowMin", colorBelowMin);
		settings.setColor(prefix + "color.min", colorMin);
		settings.setColor(prefix + "color.max", colorMax);
	}

	/** The color of a branching ratio (0 to 1). */
	public Color getColor(BigDecimal branching) {
		// A null branching fails here, as doubleValue is called on it.
		double b = branching.doubleValue();
		if (b < valueMin)
			return colorBelowMin;
		// The position on the log scale, e.g. with valueMin 0.001: b 0.001 gives 0, b 0.01 gives
		// log(10)/log(1000) = 1/3, b 1 gives 1. If valueMin is not strictly between 0 and 1, every
		// ratio not below it gets position 1, so colorMax.
		double k = (valueMin > 0 && valueMin < 1) ? Math.log(b / valueMin) / Math.log(1 / valueMin) : 1;
		return ColorToolbox.rgbGradient(0, colorMin, 1, colorMax, k);
	}

	public double getValueMin() {
		return valueMin;
	}

	public void setValueMin(double valueMin) {
		this.valueMin = valueMin;
		// Fires the new value; the scale takes it with no range check.
		firePropertyChange("valueMin", valueMin);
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
}
