/*
 * Root of one map viewer's settings: it owns a scheme node and a strings node and maps them,
 * together with a display name, to keys built from a settings key.
 */
package org.brametro.janis.ui.viewer.mapviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.ViewerSettings;
import org.brametro.settings.Settings;

/**
 * Top-level map viewer settings. All keys are stored under "mapviewer.&lt;settingsKey&gt;.".
 */
public class MapViewerSettings extends ViewerSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	private MapViewerScheme scheme;
	private MapViewerStrings strings;

	public MapViewerSettings() {
		super("settings");
		// Until initializeFromSettings runs, name and key both hold the class name, "@" and the
		// hexadecimal hash code of this object.
		name = getClass().getName() + "@" + Integer.toHexString(hashCode());
		key = getClass().getName() + "@" + Integer.toHexString(hashCode());
		scheme = new MapViewerScheme(this);
		strings = new MapViewerStrings(this);
	}

	public MapViewerSettings(MapViewerSettings toCopy) {
		super("settings");
		// The copy keeps the source's name and key, so storing it writes to the same keys; scheme
		// and strings are new objects parented to this copy.
		this.name = toCopy.name;
		this.key = toCopy.key;
		this.scheme = new MapViewerScheme(this, toCopy.scheme);
		this.strings = new MapViewerStrings(this, toCopy.strings);
	}

	@Override
	public void initializeFromSettings(Settings settings, String settingsKey) {
		checkKey(settingsKey);
		// The key field takes the given key here, while storeSettings writes under its argument
		// and leaves the field unchanged.
		this.key = settingsKey;
		this.name = settings.getString("mapviewer." + settingsKey + ".name");
		scheme.initializeFromSettings(settings, "mapviewer." + settingsKey + ".scheme.");
		strings.initializeFromSettings(settings, "mapviewer." + settingsKey + ".strings.");
	}

	@Override
	public void storeSettings(Settings settings, String settingsKey) {
		checkKey(settingsKey);
		settings.setString("mapviewer." + settingsKey + ".name", this.name);
		scheme.storeSettings(settings, "mapviewer." + settingsKey + ".scheme.");
		strings.storeSettings(settings, "mapviewer." + settingsKey + ".strings.");
	}

	public MapViewerScheme getScheme() {
		return scheme;
	}

	public void setScheme(MapViewerScheme scheme) {
		this.scheme = scheme;
		firePropertyChange("scheme", scheme);
	}

	public MapViewerStrings getStrings() {
		return strings;
	}

	public void setStrings(MapViewerStrings strings) {
		this.strings = strings;
		firePropertyChange("strings", strings);
	}
}
