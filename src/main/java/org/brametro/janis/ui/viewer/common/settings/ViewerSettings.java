package org.brametro.janis.ui.viewer.common.settings;

/**
 * Root of the settings of a viewer. Each stored settings has a name the user gave it, and a key
 * under which it is stored ("&lt;viewer&gt;.&lt;key&gt;.*" in the settings).
 */
public abstract class ViewerSettings extends AbstractSettings {

    public static final long serialVersionUID = 5350643909130537284L;

    /** The name shown to the user. */
    protected String name;
    /** The key under which these settings are stored; it holds no '.'. */
    protected String key;

    public ViewerSettings(String settingsName) {
        // No parent, so this is the root of its settings tree.
        super(null, settingsName);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        firePropertyChange("name", name);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        // Unlike setName, this fires no change and does not call checkKey.
        this.key = key;
    }

    /**
     * Checks a key the settings are stored under: one segment of the settings keys, so not empty
     * and without '.'.
     */
    protected static void checkKey(String settingsKey) {
        // For example, "a" passes, while "" and "a.b" throw.
        if (settingsKey == null || settingsKey.length() <= 0 || settingsKey.indexOf('.') >= 0) {
            throw new IllegalArgumentException("settingsKey should not be null or empty or containing '.'");
        }
    }
}
