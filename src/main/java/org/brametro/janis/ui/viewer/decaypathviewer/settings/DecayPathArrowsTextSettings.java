/*
 * Holds the arrow text template and the flag for hiding one-hundred-percent values. Both are
 * loaded from and stored to a Settings store under a dotted prefix, and a change to either is
 * announced through firePropertyChange.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.settings.Settings;

public class DecayPathArrowsTextSettings extends AbstractSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * These are placeholder names without brackets; templates write them as "<dm>", "<br>" and so
	 * on, as the built-in DecayPathArrowsLabelItem entries do.
	 */
	public static final String TEMPLATE_DECAY_MODE = "dm";
	public static final String TEMPLATE_BRANCHING = "br";
	public static final String TEMPLATE_BRANCHING_CUMUL = "cbr";
	public static final String TEMPLATE_AVG_ENERGY = "avg_e";
	public static final String TEMPLATE_Q_VALUE = "q";
	public static final String TEMPLATE_HALF_LIFE = "hl";

	private String template;

	private boolean hideOneHundredPercent;

	public DecayPathArrowsTextSettings(AbstractSettings parentSettings) {
		super(parentSettings, "arrows");

		// This is the same string as the built-in "Decay, Branching" label item, so
		// DecayPathArrowsLabelItem.get finds that entry and not a Custom one.
		this.template = "<dm>\n<br>";
		hideOneHundredPercent = true;
	}

	public DecayPathArrowsTextSettings(AbstractSettings parentSettings, DecayPathArrowsTextSettings toCopy) {
		super(parentSettings, toCopy);

		this.template = toCopy.template;
		this.hideOneHundredPercent = toCopy.hideOneHundredPercent;
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");

		template = settings.getString(prefix + "template");
		// The flag is kept under the short key "no100pc", not under its property name.
		hideOneHundredPercent = settings.getBoolean(prefix + "no100pc");

	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");

		settings.setString(prefix + "template", template);
		settings.setBoolean(prefix + "no100pc", hideOneHundredPercent);

	}

	public String getTemplate() {
		return template;
	}

	/**
	 * Any string is accepted; a template that matches no built-in one appears as Custom through
	 * DecayPathArrowsLabelItem.get.
	 */
	public void setTemplate(String template) {
		this.template = template;
		firePropertyChange("template", template);
	}

	public boolean isHideOneHundredPercent() {
		return hideOneHundredPercent;
	}

	public void setHideOneHundredPercent(boolean hideOneHundredPercent) {
		this.hideOneHundredPercent = hideOneHundredPercent;
		firePropertyChange("hideOneHundredPercent", hideOneHundredPercent);
	}

}
