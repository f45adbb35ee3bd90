package org.brametro.janis.ui.viewer.common.settings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.settings.Settings;

/**
 * The named settings a viewer can use, read from and written to the program settings under
 * "&lt;viewer&gt;.available" (the list of keys), "&lt;viewer&gt;.lastSelected" (the key of the settings a
 * new viewer takes) and "&lt;viewer&gt;.&lt;key&gt;.*" (each settings). The settings objects held here are
 * shared: viewers listen to them.
 */
public abstract class AvailableSettings<S extends ViewerSettings> {

    private static final Logger logger = Logger.getLogger(AvailableSettings.class);

    /**
     * Prefix of every key read or written here, e.g. "<viewer>.available". The code adds the '.'
     * itself.
     */
    private final String viewerPrefix;
    private Map<String, S> settingsByKey;
    private String lastSelectedKey;

    protected AvailableSettings(String viewerPrefix) {
        this.viewerPrefix = viewerPrefix;
    }

    /** A new settings object with its default values, to be initialized from the settings. */
    protected abstract S createSettings();

    /** A copy of the given settings. */
    protected abstract S copySettings(S toCopy);

    /**
     * Loaded once, on first use, under this object's lock. Every public method goes through here,
     * so any of them throws when no settings are listed. The map iterates in the stored list
     * order.
     */
    private synchronized Map<String, S> getSettingsByKey() {
        if (settingsByKey == null) {
            Settings settings = JanisSettings.getInstance();
            settingsByKey = new LinkedHashMap<String, S>();
            for (String key : settings.getStringVector(viewerPrefix + ".available")) {
                S s = createSettings();
                s.initializeFromSettings(settings, key);
                settingsByKey.put(key, s);
            }
            // From here on the map is never empty, so lastSelectedKey always names an entry.
            if (settingsByKey.isEmpty())
                throw new IllegalStateException("No settings available under [" + viewerPrefix + ".available]");
            lastSelectedKey = settings.hasValue(viewerPrefix + ".lastSelected")
                ? settings.getString(viewerPrefix + ".lastSelected") : null;
            // A missing lastSelected value, or one naming a key no longer listed, falls back to
            // the first listed key.
            if (lastSelectedKey == null || !settingsByKey.containsKey(lastSelectedKey))
                lastSelectedKey = settingsByKey.keySet().iterator().next();
        }
        return settingsByKey;
    }

    /** The settings used last, which new viewers take. */
    public synchronized S getLastSelectedSettings() {
        return getSettingsByKey().get(lastSelectedKey);
    }

    /** The names of all settings, in the order they were added. */
    public synchronized Vector<String> getAvailableSettingsNames() {
        Vector<String> result = new Vector<String>();
        for (S s : getSettingsByKey().values())
            result.add(s.getName());
        return result;
    }

    /**
     * Returns the settings of that name, which become the last selected ones; null when no
     * settings has that name.
     */
    public synchronized S getSettingsByName(String name) {
        // Names are compared exactly, without trimming, while canUseName trims. A match also
        // selects the settings and saves them, so even a lookup writes the settings.
        for (Map.Entry<String, S> en : getSettingsByKey().entrySet()) {
            if (en.getValue().getName().equals(name)) {
                selectKey(en.getKey());
                return en.getValue();
            }
        }
        return null;
    }

    /** A name can be used when it is not blank and no settings has it yet. */
    public synchronized boolean canUseName(String name) {
        // The trimmed name is compared, so " Plot " collides with an existing "Plot".
        if (name == null || name.trim().length() == 0) return false;
        for (S s : getSettingsByKey().values())
            if (s.getName().equals(name.trim())) return false;
        return true;
    }

    /**
     * Adds settings under a new name; they are stored, and become the last selected ones.
     */
    public synchronized void addSettings(String name, S newSettings) {
        // The name is stored trimmed, the same form canUseName checked.
        if (!canUseName(name)) throw new IllegalArgumentException("Name [" + name + "] cannot be used");
        String key = buildKey(name.trim());
        newSettings.setName(name.trim());
        newSettings.setKey(key);
        // The map keeps a copy, so later edits to newSettings reach the stored entry only through
        // settingsUpdated.
        getSettingsByKey().put(key, copySettings(newSettings));
        Settings settings = JanisSettings.getInstance();
        newSettings.storeSettings(settings, key);
        // The key list is rewritten whole from the map, in insertion order, so the new key comes
        // last.
        settings.setStringVector(viewerPrefix + ".available", new Vector<String>(getSettingsByKey().keySet()));
        selectKey(key);
    }

    /**
     * Stores the given settings under their key, replacing the stored ones, and makes them the
     * last selected ones.
     */
    public synchronized void settingsUpdated(S updatedSettings) {
        String key = updatedSettings.getKey();
        if (key == null || !getSettingsByKey().containsKey(key))
            throw new IllegalArgumentException("Unknown settings [" + updatedSettings.getName() + "]");
        // The stored copy replaces the old object. Objects handed out earlier keep their own
        // state.
        getSettingsByKey().put(key, copySettings(updatedSettings));
        updatedSettings.storeSettings(JanisSettings.getInstance(), key);
        selectKey(key);
    }

    /**
     * Called only from synchronized methods. The save() below also persists the values that
     * storeSettings wrote just before.
     */
    private void selectKey(String key) {
        lastSelectedKey = key;
        Settings settings = JanisSettings.getInstance();
        settings.setString(viewerPrefix + ".lastSelected", key);
        try {
            // A failed save is logged and not thrown. The in-memory state has already changed, and
            // the caller is not told.
            settings.save();
        } catch (RuntimeException e) {
            logger.error("Cannot save settings", e);
        }
    }

    /** Letters and digits of the name, made unique. */
    private String buildKey(String name) {
        // Only ASCII letters and digits are kept, lowercased, so the key never holds a '.'. For
        // example, "My Plot #2" gives "myplot2".
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray())
            if (Character.isLetterOrDigit(c) && c < 128) sb.append(Character.toLowerCase(c));
        // A name with no ASCII letter or digit, e.g. "éé", falls back to "settings".
        String base = (sb.length() == 0) ? "settings" : sb.toString();
        String key = base;
        // Suffixes start at 2. If "myplot2" is taken, the next tries are "myplot22" and then
        // "myplot23".
        for (int i = 2; getSettingsByKey().containsKey(key); i++)
            key = base + i;
        return key;
    }
}
