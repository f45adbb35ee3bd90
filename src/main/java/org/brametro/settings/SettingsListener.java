package org.brametro.settings;

/**
 * Subscribe/unsubscribe interface to class <code>Settings</code> settings change event listener.
 */
public interface SettingsListener {
    /**
     * Callback method for settings change event. 
     * @param key identifier of the setting that has just been modified
     */
    public void onSettingsChanged(String key);
}
