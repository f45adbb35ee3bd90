/*
 * Holds user-level settings in a key/value map loaded from a file in the user's home directory.
 * Lookups are answered from that map first, and misses go down the successor chain. Writes only
 * change the map and raise a dirty flag, so callers must call save() afterwards for the file to be
 * rewritten.
 */
package org.brametro.settings;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <code>SettingsHandler</code> implementation that delivers & retrieves persistent values
 * using a function-specific (in fact : application-specific) properties file located
 * in the user's home directory.
 * It is usually the first successor of a chain of SettingsHandler's.
 */
public class PersistentSettings extends SettingsHandler {
    private static final Logger logger = Logger.getLogger(PersistentSettings.class);
    private File file;
    private Map<String,String> keysValuesMap;
    private boolean changedFlag;

    /**
     * Constructor
     */
    public PersistentSettings(String fileName) {
        super();
        this.file = new File(System.getProperty("user.home") + File.separator + fileName);
        // A missing file draws no warning; only an existing read-only one does.
        if (file.exists() && (!file.canWrite())) {
            logger.warn("Won't be able to write personal settings file : ("
                    + file
                    + ") !");
        }
        this.keysValuesMap = SettingSupport.loadPropertyFile(logger, "personal settings file", file);
        this.changedFlag = false;
    }

    public String getString(String key) {
        if (keysValuesMap.containsKey(key)) {
            return keysValuesMap.get(key);
        }
        if (successor!=null) {
            return successor.getString(key);
        }
        return null;
    }

    public boolean hasValue(String key) {
        if (keysValuesMap.containsKey(key)) {
            return true;
        }
        if (successor!=null) {
            return successor.hasValue(key);
        }
        return false;
    }

    public void setString(String key, String value) {
        // Skips the write, leaving changedFlag untouched, when the stored value is equal,
        // including both being null.
        if (keysValuesMap.containsKey(key)) {
            String old = keysValuesMap.get(key);
            if ((old==null)?value==null:old.equals(value)) {
                // No diff ...
                return;
            }
        }
        // Never delegates to the successor, so a key found only downstream gets a local entry that
        // then shadows it.
        keysValuesMap.put(key, value);
        changedFlag = true;
    }

    public void save() {
        if (changedFlag) {
            logger.debug("Save");
            SettingSupport.savePropertyFile(logger, "personal settings file", file, keysValuesMap);
            // Cleared once the save call returns, so a second save() without changes does nothing.
            changedFlag = false;
        }
    }
}
