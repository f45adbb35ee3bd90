/*
 * Colors an arrow by the first decay type of its decay mode, with one color per type from 0 to 7
 * and colorUnknown for any other number. The colors start from fixed defaults, can be copied from
 * another instance, and are read from and written to a flat settings store under a prefix ending
 * in '.', one key per color named like the field. Each setter fires a property change named after
 * the field, with the new color as its value.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.awt.Color;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.settings.Settings;

/**
 * Colors of the arrows by decay mode (the first decay type of the mode: gamma, beta-, beta+ or
 * electron capture, isomeric transition, alpha, neutron, spontaneous fission, proton; any other
 * gets colorUnknown).
 */
public class DecayPathColorScaleDecay extends AbstractSettings {

	public static final long serialVersionUID = 5350643909130537284L;
	private Color colorGamma;
	private Color colorBetaMinus;
	private Color colorBetaPlus;
	private Color colorIsomericTransition;
	private Color colorAlpha;
	private Color colorNeutron;
	private Color colorSpontaneousFission;
	private Color colorProton;
	private Color colorUnknown;

	/**
	 * Default colors, one for each of the eight decay types and white for any type outside them.
	 */
	public DecayPathColorScaleDecay(AbstractSettings parentSettings) {
		super(parentSettings, "colorScaleDecay");
		colorGamma = Color.lightGray;
		colorBetaMinus = Color.blue;
		colorBetaPlus = Color.red;
		colorIsomericTransition = Color.gray;
		colorAlpha = Color.yellow;
		colorNeutron = Color.magenta;
		colorSpontaneousFission = Color.green;
		colorProton = Color.orange;
		colorUnknown = Color.white;
	}

	public DecayPathColorScaleDecay(AbstractSettings parentSettings, DecayPathColorScaleDecay toCopy) {
		super(parentSettings, toCopy);
		// java.awt.Color is immutable, so the copy can share the same Color objects with the
		// source.
		this.colorGamma = toCopy.colorGamma;
		this.colorBetaMinus = toCopy.colorBetaMinus;
		this.colorBetaPlus = toCopy.colorBetaPlus;
		this.colorIsomericTransition = toCopy.colorIsomericTransition;
		this.colorAlpha = toCopy.colorAlpha;
		this.colorNeutron = toCopy.colorNeutron;
		this.colorSpontaneousFission = toCopy.colorSpontaneousFission;
		this.colorProton = toCopy.colorProton;
		this.colorUnknown = toCopy.colorUnknown;
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// Keys are built by appending to the prefix, so it must end with '.' for keys like
		// "colorScaleDecay.colorAlpha" to come out.
		if (!prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix should ends with '.'");
		}
		// Reads exactly the keys storeSettings writes, so a stored set of colors reads back
		// unchanged; each of the nine keys is read with no fallback to the defaults.
		colorGamma = settings.getColor(prefix + "colorGamma");
		colorBetaMinus = settings.getColor(prefix + "colorBetaMinus");
		colorBetaPlus = settings.getColor(prefix + "colorBetaPlus");
		colorIsomericTransition = settings.getColor(prefix + "colorIsomericTransition");
		colorAlpha = settings.getColor(prefix + "colorAlpha");
		colorNeutron = settings.getColor(prefix + "colorNeutron");
		colorSpontaneousFission = settings.getColor(prefix + "colorSpontaneousFission");
		colorProton = settings.getColor(prefix + "colorProton");
		colorUnknown = settings.getColor(prefix + "colorUnknown");
	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix should end with '.'");
		}
		// One key per color, named like the field, under the given prefix.
		settings.setColor(prefix + "colorGamma", colorGamma);
		settings.setColor(prefix + "colorBetaMinus", colorBetaMinus);
		settings.setColor(prefix + "colorBetaPlus", colorBetaPlus);
		settings.setColor(prefix + "colorIsomericTransition", colorIsomericTransition);
		settings.setColor(prefix + "colorAlpha", colorAlpha);
		settings.setColor(prefix + "colorNeutron", colorNeutron);
		settings.setColor(prefix + "colorSpontaneousFission", colorSpontaneousFission);
		settings.setColor(prefix + "colorProton", colorProton);
		settings.setColor(prefix + "colorUnknown", colorUnknown);
	}

	/** The color of a decay whose first decay type (ENDF RTYP digit) is given. */
	public Color getColor(int primaryDecayType) {
		// Maps 0 gamma, 1 beta-, 2 beta+ or electron capture, 3 isomeric transition, 4 alpha, 5
		// neutron, 6 spontaneous fission, 7 proton. Any other number, such as the -1 used when an
		// arrow has no decay mode, gives colorUnknown.
		switch (primaryDecayType) {
		case 0:
			return colorGamma;
		case 1:
			return colorBetaMinus;
		case 2:
			return colorBetaPlus;
		case 3:
			return colorIsomericTransition;
		case 4:
			return colorAlpha;
		case 5:
			return colorNeutron;
		case 6:
			return colorSpontaneousFission;
		case 7:
			return colorProton;
		// Covers every number outside 0 to 7, negative ones included.
		default:
			return colorUnknown;
		}
	}

	public Color getColorGamma() {
		return colorGamma;
	}

	public void setColorGamma(Color colorGamma) {
		this.colorGamma = colorGamma;
		// The property change carries the new color; any listener of these settings is told of it.
		firePropertyChange("colorGamma", colorGamma);
	}

	public Color getColorBetaMinus() {
		return colorBetaMinus;
	}

	public void setColorBetaMinus(Color colorBetaMinus) {
		this.colorBetaMinus = colorBetaMinus;
		firePropertyChange("colorBetaMinus", colorBetaMinus);
	}

	public Color getColorBetaPlus() {
		return colorBetaPlus;
	}

	public void setColorBetaPlus(Color colorBetaPlus) {
		this.colorBetaPlus = colorBetaPlus;
		firePropertyChange("colorBetaPlus", colorBetaPlus);
	}

	public Color getColorIsomericTransition() {
		return colorIsomericTransition;
	}

	public void setColorIsomericTransition(Color colorIsomericTransition) {
		this.colorIsomericTransition = colorIsomericTransition;
		firePropertyChange("colorIsomericTransition", colorIsomericTransition);
	}

	public Color getColorAlpha() {
		return colorAlpha;
	}

	public void setColorAlpha(Color colorAlpha) {
		this.colorAlpha = colorAlpha;
		firePropertyChange("colorAlpha", colorAlpha);
	}

	public Color getColorNeutron() {
		return colorNeutron;
	}

	public void setColorNeutron(Color colorNeutron) {
		this.colorNeutron = colorNeutron;
		firePropertyChange("colorNeutron", colorNeutron);
	}

	public Color getColorSpontaneousFission() {
		return colorSpontaneousFission;
	}

	public void setColorSpontaneousFission(Color colorSpontaneousFission) {
		this.colorSpontaneousFission = colorSpontaneousFission;
		firePropertyChange("colorSpontaneousFission", colorSpontaneousFission);
	}

	public Color getColorProton() {
		return colorProton;
	}

	public void setColorProton(Color colorProton) {
		this.colorProton = colorProton;
		firePropertyChange("colorProton", colorProton);
	}

	public Color getColorUnknown() {
		return colorUnknown;
	}

	public void setColorUnknown(Color colorUnknown) {
		// The color set here is used for the -1 given when an arrow has no decay mode, as well as
		// for any type number above 7.
		this.colorUnknown = colorUnknown;
		firePropertyChange("colorUnknown", colorUnknown);
	}
}
