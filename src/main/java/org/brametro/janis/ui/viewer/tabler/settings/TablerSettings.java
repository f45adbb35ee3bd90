/*
 * Holds a tabler's name, key and strings, and loads them from or stores them to a flat Settings
 * store. Keys are built from the settings key, so with the key "default" the name goes to
 * "tabler.default.name" and the strings under "tabler.default.strings.".
 */
package org.brametro.janis.ui.viewer.tabler.settings;

import org.brametro.janis.ui.viewer.common.settings.ViewerSettings;
import org.brametro.settings.Settings;

/**
 * Top-level tabler settings (also used by the simple tabler). All keys are stored under
 * "tabler.&lt;settingsKey&gt;."; the tablers use the key "default".
 */
public class TablerSettings extends ViewerSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	/** The key of the settings the tablers use. */
	public static final String DEFAULT_KEY = "default";

	private TablerStrings strings;

	public TablerSettings() {
		super("settings");
		name = DEFAULT_KEY;
		key = DEFAULT_KEY;
		strings = new TablerStrings(this);
	}

	public TablerSettings(TablerSettings toCopy) {
		super("settings");
		this.name = toCopy.name;
		this.key = toCopy.key;
		// The strings are rebuilt with this object as their parent rather than shared with the
		// copied settings.
		this.strings = new TablerStrings(this, toCopy.strings);
	}

	@Override
	public void initializeFromSettings(Settings settings, String settingsKey) {
		checkKey(settingsKey);
		this.key = settingsKey;
		this.name = settings.getString("tabler." + settingsKey + ".name");
		// The prefix ends with a dot because TablerStrings rejects any other prefix.
		strings.initializeFromSettings(settings, "tabler." + settingsKey + ".strings.");
	}

	@Override
	public void storeSettings(Settings settings, String settingsKey) {
		checkKey(settingsKey);
		settings.setString("tabler." + settingsKey + ".name", this.name);
		strings.storeSettings(settings, "tabler." + settingsKey + ".strings.");
	}

	public TablerStrings getStrings() {
		return strings;
	}

	public void setStrings(TablerStrings strings) {
		this.strings = strings;
		firePropertyChange("strings", strings);
	}
}
