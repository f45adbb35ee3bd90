/*
 * Holds the drawing options for decay-path arrows: end style and size, width and how it is scaled,
 * gaps at both ends, colour mode and font. Values come from defaults, from a copied instance, or
 * from a Settings store under a dotted prefix, and storeSettings writes them back under the same
 * keys. Each setter assigns its field and then calls firePropertyChange with the property name.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.awt.Font;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.settings.Settings;

public class DecayPathArrowsSettings extends AbstractSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * These are the codes held in arrowEndStyle, which stays a plain int and is written to and
	 * read from settings as that number.
	 */
	public static final int END_STYLE_2LINES = 1;
	public static final int END_STYLE_TRIANGLE = 2;
	public static final int END_STYLE_SHARP = 3;

	private int arrowEndStyle;
	private double arrowSizeMultiplier, arrowWidthMultiplier;

	/**
	 * These numbers match the legacy codes of DecayPathArrowsWidthMode, whose valueOfLegacy still
	 * accepts them when reading stored settings.
	 */
	public static final int WIDTH_FIXED = 1;
	public static final int WIDTH_BRANCHING = 2;
	public static final int WIDTH_BRANCHING_CUMULATIVE = 3;
	private DecayPathArrowsWidthMode widthMode;
	private double widthMultiplier;

	private double gapBegin, gapEnd;

	private DecayPathColorMode colorMode;

	private Font font;

	public DecayPathArrowsSettings(AbstractSettings parentSettings) {
		super(parentSettings, "arrows");

		this.arrowEndStyle = END_STYLE_TRIANGLE;
		this.arrowSizeMultiplier = 1.0;
		this.arrowWidthMultiplier = 1.0;
		this.widthMode = DecayPathArrowsWidthMode.BRANCHING_CUMULATIVE;
		this.widthMultiplier = 1.0;
		this.gapBegin = 0;
		this.gapEnd = 0.0;
		this.colorMode = DecayPathColorMode.DECAY;
		this.font = new Font(null);
	}

	public DecayPathArrowsSettings(AbstractSettings parentSettings, DecayPathArrowsSettings toCopy) {
		super(parentSettings, toCopy);

		this.arrowEndStyle = toCopy.arrowEndStyle;
		this.arrowSizeMultiplier = toCopy.arrowSizeMultiplier;
		this.arrowWidthMultiplier = toCopy.arrowWidthMultiplier;
		this.widthMode = toCopy.widthMode;
		this.widthMultiplier = toCopy.widthMultiplier;
		this.gapBegin = toCopy.gapBegin;
		this.gapEnd = toCopy.gapEnd;
		this.colorMode = toCopy.colorMode;
		// Builds a separate Font from name, style and integer size instead of sharing the source's
		// instance, so only the integer size is carried over.
		this.font = new Font(
		        toCopy.font.getName(),
		        toCopy.font.getStyle(),
		        toCopy.font.getSize());

	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// A prefix such as "viewer.arrows." yields keys like "viewer.arrows.arrowEndStyle". A
		// prefix without the trailing dot would run into the key names, so it is rejected.
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");

		// Several keys differ from the property names passed to firePropertyChange, such as
		// "arrowSizeMult" and "colors", so any key change must be made here and in storeSettings
		// together.
		arrowEndStyle = settings.getInt(prefix + "arrowEndStyle");
		arrowSizeMultiplier = settings.getDouble(prefix + "arrowSizeMult");
		arrowWidthMultiplier = settings.getDouble(prefix + "arrowWidthMult");
		// Accepts either a numeric legacy code such as "3" or an enum name such as
		// "BRANCHING_CUMULATIVE".
		widthMode = DecayPathArrowsWidthMode.valueOfLegacy(settings.getString(prefix + "widthMode"));
		widthMultiplier = settings.getDouble(prefix + "widthMult");
		gapBegin = settings.getDouble(prefix + "gapBegin");
		gapEnd = settings.getDouble(prefix + "gapEnd");
		colorMode = DecayPathColorMode.valueOfLegacy(settings.getString(prefix + "colors"));
		font = settings.getFont(prefix + "font");

	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should end with '.'");

		settings.setInt(prefix + "arrowEndStyle", arrowEndStyle);
		settings.setDouble(prefix + "arrowSizeMult", arrowSizeMultiplier);
		settings.setDouble(prefix + "arrowWidthMult", arrowWidthMultiplier);
		// The enum name is written, so a later read through valueOfLegacy takes its name branch.
		settings.setString(prefix + "widthMode", widthMode.name());
		settings.setDouble(prefix + "widthMult", widthMultiplier);
		settings.setDouble(prefix + "gapBegin", gapBegin);
		settings.setDouble(prefix + "gapEnd", gapEnd);
		settings.setString(prefix + "colors", colorMode.name());
		settings.setFont(prefix + "font", font);

	}

	public int getArrowEndStyle() {
		return arrowEndStyle;
	}

	public void setArrowEndStyle(int arrowEndStyle) {
		this.arrowEndStyle = arrowEndStyle;
		// The field is assigned before notifying, so a listener that reads the getter sees the new
		// value.
		firePropertyChange("arrowEndStyle", arrowEndStyle);
	}

	public double getArrowSizeMultiplier() {
		return arrowSizeMultiplier;
	}

	public void setArrowSizeMultiplier(double arrowSizeMultiplier) {
		this.arrowSizeMultiplier = arrowSizeMultiplier;
		firePropertyChange("arrowSizeMultiplier", arrowSizeMultiplier);
	}

	public double getArrowWidthMultiplier() {
		return arrowWidthMultiplier;
	}

	public void setArrowWidthMultiplier(double arrowWidthMultiplier) {
		this.arrowWidthMultiplier = arrowWidthMultiplier;
		firePropertyChange("arrowWidthMultiplier", arrowWidthMultiplier);
	}

	public DecayPathArrowsWidthMode getWidthMode() {
		return widthMode;
	}

	public void setWidthMode(DecayPathArrowsWidthMode widthMode) {
		this.widthMode = widthMode;
		firePropertyChange("widthMode", widthMode);
	}

	public double getWidthMultiplier() {
		return widthMultiplier;
	}

	public void setWidthMultiplier(double widthMultiplier) {
		this.widthMultiplier = widthMultiplier;
		firePropertyChange("widthMultiplier", widthMultiplier);
	}

	public double getGapBegin() {
		return gapBegin;
	}

	public void setGapBegin(double gapBegin) {
		this.gapBegin = gapBegin;
		firePropertyChange("gapBegin", gapBegin);
	}

	public double getGapEnd() {
		return gapEnd;
	}

	public void setGapEnd(double gapEnd) {
		this.gapEnd = gapEnd;
		firePropertyChange("gapEnd", gapEnd);
	}

	public DecayPathColorMode getColorMode() {
		return colorMode;
	}

	public void setColorMode(DecayPathColorMode colorMode) {
		this.colorMode = colorMode;
		firePropertyChange("colorMode", colorMode);
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
		firePropertyChange("font", font);
	}

}
