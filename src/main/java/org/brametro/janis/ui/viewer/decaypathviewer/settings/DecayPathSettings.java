/*
 * Root settings of the decay path viewer, holding a display name, a storage key, a scheme, a
 * strings part and a numeric threshold. Loading and storing address everything under
 * "decaypathviewer.<key>.", and the scheme and strings parts receive their own sub-prefixes.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.ViewerSettings;
import org.brametro.settings.Settings;

public class DecayPathSettings extends ViewerSettings {

    public static final long serialVersionUID = 5350643909130537284L;

    private DecayPathScheme scheme;
    private DecayPathStrings strings;
    private double threshold;

    public DecayPathSettings() {
        super("settings");
        // Until loaded, name and key both equal the class name plus '@' plus the hex hash code,
        // e.g. "org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings@1b6d3586".
        name = getClass().getName() + "@" + Integer.toHexString(hashCode());
        key = getClass().getName() + "@" + Integer.toHexString(hashCode());
        scheme = new DecayPathScheme(this);
        strings = new DecayPathStrings(this);
        threshold = 0;
    }

    /**
     * Copies name and key, and rebuilds scheme and strings with this object as their parent;
     * threshold is copied as a plain double.
     */
    public DecayPathSettings(DecayPathSettings toCopy) {
        super("settings");
        this.name = toCopy.name;
        this.key = toCopy.key;
        this.scheme = new DecayPathScheme(this, toCopy.scheme);
        this.strings = new DecayPathStrings(this, toCopy.strings);
        this.threshold = toCopy.threshold;
    }

    @Override
    public void initializeFromSettings(Settings settings, String settingsKey) {
        // The key becomes a single path segment, so a null, empty or dotted key is rejected. For
        // example, key "main" gives the threshold key "decaypathviewer.main.threshold".
        if (settingsKey == null || settingsKey.length() <= 0 || settingsKey.indexOf('.') >= 0) {
            throw new IllegalArgumentException("settingsKey should not be null or empty or containing '.'");
        }
        // The key field is taken from the argument before any value is read from settings.
        this.key = settingsKey;
        this.name = settings.getString("decaypathviewer." + settingsKey + ".name");
        scheme.initializeFromSettings(settings, "decaypathviewer." + settingsKey + ".scheme.");
        strings.initializeFromSettings(settings, "decaypathviewer." + settingsKey + ".strings.");
        threshold = settings.getDouble("decaypathviewer." + settingsKey + ".threshold");
    }

    @Override
    public void storeSettings(Settings settings, String settingsKey) {
        if (settingsKey == null || settingsKey.length() <= 0 || settingsKey.indexOf('.') >= 0) {
            throw new IllegalArgumentException("settingsKey should not be null or empty or containing '.'");
        }
        // Writes under the given settingsKey but leaves the key field unchanged.
        settings.setString("decaypathviewer." + settingsKey + ".name", this.name);
        scheme.storeSettings(settings, "decaypathviewer." + settingsKey + ".scheme.");
        strings.storeSettings(settings, "decaypathviewer." + settingsKey + ".strings.");
        settings.setDouble("decaypathviewer." + settingsKey + ".threshold", threshold);
    }

    public DecayPathScheme getScheme() {
        return scheme;
    }

    public void setScheme(DecayPathScheme scheme) {
        this.scheme = scheme;
        firePropertyChange("scheme", scheme);
    }

    public DecayPathStrings getStrings() {
        return strings;
    }

    public void setStrings(DecayPathStrings strings) {
        this.strings = strings;
        firePropertyChange("strings", strings);
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
        firePropertyChange("threshold", threshold);
    }
}
