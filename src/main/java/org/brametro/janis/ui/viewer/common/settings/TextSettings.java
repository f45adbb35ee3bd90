package org.brametro.janis.ui.viewer.common.settings;

import org.brametro.settings.Settings;

/**
 * Settings of text used to display on a visualisation.
 */
public class TextSettings extends AbstractSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * true if the text should be displayed
	 */
	private boolean display;
	/**
	 * Automatic mode activated.
	 */
	private boolean automatic;

	/**
	 * Template used to generate text in automatic mode.
	 */
	private String automaticTemplate;

	/**
	 * Text manually set by user.
	 */
	private String manualText;

	/**
	 * Text used in manual will be automatically wrapping if set.
	 */
	private boolean wrapManual;

	/**
	 * Create settings of text.
	 * @param parentSettings Visualisation settings which will own text settings.
	 * @param propertiesPrefix Name used in parent.
	 */
	public TextSettings(AbstractSettings parentSettings, String propertiesPrefix) {
		super(parentSettings, propertiesPrefix);
		display = true;
		automatic = true;
		// Both texts start empty rather than null.
		automaticTemplate = "";
		manualText = "";
		wrapManual = false;
	}

	/**
	 * Create a copy of a text settings.
	 * @param parentSettings Visualisation settings which will own text settings.
	 * @param toCopy TextSettings to copy.
	 */
	public TextSettings(AbstractSettings parentSettings, TextSettings toCopy) {
		super(parentSettings, toCopy);
		display = toCopy.display;
		automatic = toCopy.automatic;
		// Strings are immutable, so sharing the reference is enough.
		automaticTemplate = toCopy.automaticTemplate;
		manualText = toCopy.manualText;
		wrapManual = toCopy.wrapManual;
	}

	/**
	 * Possible use to initialize values with a settings.
	 * @param settings Settings to use.
	 * @param prefix Prefix used to access the parameters. Need to ends with a dot.
	 */
	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		if (!prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix should ends with '.'");
		}
		display = settings.getBoolean(prefix + "display");
		automatic = settings.getBoolean(prefix + "automatic");
		automaticTemplate = settings.getString(prefix + "automaticTemplate");
		// The manual text is not persisted, so loading settings always clears it, even if it was
		// set before.
		manualText = "";
		wrapManual = settings.getBoolean(prefix + "wrapManual");
	}

	/**
	 * Possible use to store values in a settings.
	 * @param settings Settings to use.
	 * @param prefix Prefix used to access the parameters. Need to end with a dot.
	 */
	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix should end with '.'");
		}
		// The manual text is left out here too, which matches initializeFromSettings.
		settings.setBoolean(prefix + "display", display);
		settings.setBoolean(prefix + "automatic", automatic);
		settings.setString(prefix + "automaticTemplate", automaticTemplate);
		settings.setBoolean(prefix + "wrapManual", wrapManual);
	}

	//----------------------------------------
	// GETTERS AND SETTERS
	//----------------------------------------

	/**
	 * @return True if the text is generated from template.
	 */
	public boolean isAutomatic() {
		return automatic;
	}

	/**
	 * Enable the automatic mode. If set the text will be generated from template.
	 * @param automatic True if a automatic text should be generated.
	 */
	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
		this.firePropertyChange("automatic", automatic);
	}

	/**
	 * @return True if the text should be displayed
	 */
	public boolean isDisplay() {
		return display;
	}

	/**
	 * Enable display of this text
	 * @param display True if the text should be displayed.
	 */
	public void setDisplay(boolean display) {
		this.display = display;
		this.firePropertyChange("display", display);
	}

	/**
	 * @return Text manually set by user.
	 */
	public String getManualText() {
		return manualText;
	}

	/**
	 * Set the manual text. If the text has changed event is fired.
	 * @param newValue New value of the manual text
	 */
	public void setManualText(String newValue) {
		String oldValue = this.manualText;
		this.manualText = newValue;
		// This null-safe comparison fires an event only on a real change. For example, setting "a"
		// over "a" fires nothing, and setting null over "" fires.
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue))
			this.firePropertyChange("manualText", this.manualText);
	}

	/**
	 * @return True if the manual text should be automatically wrapping.
	 */
	public boolean isWrapManual() {
		return wrapManual;
	}

	/**
	 * Enable wrapping for manual text.
	 * @param wrapManual If set wrapping is active.
	 */
	public void setWrapManual(boolean wrapManual) {
		this.wrapManual = wrapManual;
		firePropertyChange("wrapManual", wrapManual);
	}

	/**
	 * @return Template used for text generation.
	 */
	public String getAutomaticTemplate() {
		return automaticTemplate;
	}

	/**
	 * Set the text template used for text generation. If the text has changed event is fired.
	 * @param newValue New template to use.
	 */
	public void setAutomaticTemplate(String newValue) {
		String oldValue = this.automaticTemplate;
		this.automaticTemplate = newValue;
		// The same null-safe check as in setManualText, so repeating a template fires no event.
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue))
			this.firePropertyChange("automaticTemplate", this.automaticTemplate);
	}
}
