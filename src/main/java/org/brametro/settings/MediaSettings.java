package org.brametro.settings;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <code>SettingsHandler</code> implementation based on settings loaded from a file in working directory.
 * As it shouldn't be possible to write back to that file, <code>setString</code> method is not overloaded
 * (i.e. should writes to successor settings handlers).
 * It is usually the second successor of a chain of SettingsHandler's (right after personal settings).
 */
public class MediaSettings extends SettingsHandler {
    private static final Logger logger = Logger.getLogger(MediaSettings.class);
    private static final String FILE_NAME = "media.id";
    private static final String COMMENT = "#";

    private File file;
    /**
     * A key is found here only if it was loaded from the file; setString is inherited, so writes
     * never reach this map.
     */
    private Map<String,String> keysValuesMap;

    public MediaSettings() {
        // The path is relative to the working directory, so the file found depends on where the
        // program is started.
        this.file = new File("." + File.separator + FILE_NAME);
        this.keysValuesMap = SettingSupport.loadPropertyFile(logger, "media settings file", this.file);
    }

    public String getString(String key) {
        // containsKey is used rather than a null check on get, so a key stored with a null value
        // still counts as present and hides the successor's value.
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
}
