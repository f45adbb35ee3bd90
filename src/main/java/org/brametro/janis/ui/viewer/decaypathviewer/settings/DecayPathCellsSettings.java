/*
 * Holds how the nuclide cells are drawn: their shape, label layout, fill color mode, whether the
 * half-life replaces the label, and the label font. Values start from fixed defaults, can be
 * copied from another instance, and are read from and written to a flat settings store under a
 * prefix ending in '.'. Each setter fires a property change named after the field.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.awt.Font;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.settings.Settings;

/**
 * Nuclide cells drawing settings: shape, label layout, fill color mode, whether the half-life is
 * shown instead of the label, and the font of the label.
 */
public class DecayPathCellsSettings extends AbstractSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	private DecayPathCellsStyle style;
	private DecayPathCellsLabel label;
	private DecayPathColorMode colorMode;
	private boolean displayHalfLife;
	private Font nuclideFont;

	/**
	 * Defaults: square cells, symbol-over-A labels, discrete half-life colors, no half-life text.
	 */
	public DecayPathCellsSettings(AbstractSettings parentSettings) {
		super(parentSettings, "cells");
		style = DecayPathCellsStyle.SQUARE;
		label = DecayPathCellsLabel.SYM_OVER_A;
		colorMode = DecayPathColorMode.HALF_LIFE_DISCRETE;
		displayHalfLife = false;
		nuclideFont = new Font(null);
	}

	public DecayPathCellsSettings(AbstractSettings parentSettings, DecayPathCellsSettings toCopy) {
		super(parentSettings, toCopy);
		this.style = toCopy.style;
		this.label = toCopy.label;
		this.colorMode = toCopy.colorMode;
		this.displayHalfLife = toCopy.displayHalfLife;
		// The copy gets its own Font built from the name, style and size of the source font; the
		// enums and flag are copied as they are.
		this.nuclideFont = new Font(toCopy.nuclideFont.getName(), toCopy.nuclideFont.getStyle(), toCopy.nuclideFont.getSize());
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// Keys are built by appending to the prefix, so it must end with '.' to give keys like
		// "cells.style".
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		// valueOfLegacy takes either an older numeric code or an enum name, so both old and new
		// stores can be read.
		style = DecayPathCellsStyle.valueOfLegacy(settings.getString(prefix + "style"));
		label = DecayPathCellsLabel.valueOfLegacy(settings.getString(prefix + "label"));
		// Stored under "colors", while the property change is named "colorMode".
		colorMode = DecayPathColorMode.valueOfLegacy(settings.getString(prefix + "colors"));
		displayHalfLife = settings.getBoolean(prefix + "displayHalfLife");
		nuclideFont = settings.getFont(prefix + "font");
	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should end with '.'");
		// Enum names are written, not legacy numbers, so stores written here are read back through
		// valueOf.
		settings.setString(prefix + "style", style.name());
		settings.setString(prefix + "label", label.name());
		settings.setString(prefix + "colors", colorMode.name());
		settings.setBoolean(prefix + "displayHalfLife", displayHalfLife);
		// Stored under "font", while the property change is named "nuclideFont".
		settings.setFont(prefix + "font", nuclideFont);
	}

	public DecayPathCellsStyle getStyle() {
		return style;
	}

	public void setStyle(DecayPathCellsStyle style) {
		this.style = style;
		firePropertyChange("style", style);
	}

	public DecayPathCellsLabel getLabel() {
		return label;
	}

	public void setLabel(DecayPathCellsLabel label) {
		this.label = label;
		firePropertyChange("label", label);
	}

	public DecayPathColorMode getColorMode() {
		return colorMode;
	}

	public void setColorMode(DecayPathColorMode colorMode) {
		this.colorMode = colorMode;
		firePropertyChange("colorMode", colorMode);
	}

	public boolean isDisplayHalfLife() {
		return displayHalfLife;
	}

	public void setDisplayHalfLife(boolean displayHalfLife) {
		this.displayHalfLife = displayHalfLife;
		firePropertyChange("displayHalfLife", displayHalfLife);
	}

	public Font getNuclideFont() {
		return nuclideFont;
	}

	public void setNuclideFont(Font nuclideFont) {
		this.nuclideFont = nuclideFont;
		firePropertyChange("nuclideFont", nuclideFont);
	}
}
