package org.brametro.settings;

/**
 * General interface used to store/retrieve settings data. Applications should use class <code>Settings</code>
 * that will try all settings registered settings handlers in their order of priority.
 * 
 *      PersistentSettings sPersonal = new PersistentSettings(".tempo");
 *      MediaSettings sMedia = new MediaSettings();
 *      FactorySettings sSystem = new FactorySettings("tempo-factory");
 *      sPersonal.setSuccessor(sMedia);
 *      sMedia.setSuccessor(sSystem);
 *      Settings.initialize(sPersonal);
 * 
 */
public abstract class SettingsHandler {
    /**
     * Null at the end of the chain. Each handler checks for null before delegating to it.
     */
    protected SettingsHandler successor;
    /**
     * Modifies the successor of a given settings handler 
     * @param successor (new) successor in settings handlers chain
     */
    public void setSuccessor(SettingsHandler successor) {
        this.successor = successor;
    }
    /**
     * Provides a string value from a key string.
     * @param key identifier of the string value
     * @return the value as needed (or null if the key is unknown
     * or if there is no successors) 
     */
    public abstract String getString(String key);
    /**
     * Tests whether a settings value does exist. This is usually delegated to successors settings handlers.
     * @param key the identifier of the settings value
     * @return true if a value exists, false if not (or if there is no successor) 
     */
    public abstract boolean hasValue(String key);
    /** 
     * Stores a String value for a given key. 
     * Some settings handlers will have to delegate this storage request to some of their successor. 
     * Default implementation : stores that value with this handler's successor (if any),
     * otherwise throws an IllegalStateException.
     * @param key identifier of the string value
     * @param value the string value to store
     */
    public void setString(String key, String value) {
        // Writes travel down the chain to the first handler that overrides setString.
        if (successor!=null) {
            successor.setString(key, value);
        }
        else {
            // Reached when no handler in the chain accepts writes, which is the case for the
            // bundle-based handler at the tail.
            throw new IllegalStateException(getClass().toString()
                    + " is not writable");
        }
    }
    /**
     * Request to save persistent settings handlers (e.g. <code>PersistentSettings</code>,
     * that will save their values to persistent storage support like properties file).
     * For other settings handlers : nothing done for this method.
     * Actually should be called with default PersistentSettings of `Settings` class.
     */
    public void save() {
    }
}
