package org.brametro.settings;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * <code>SettingsHandler</code> implementation based on an internationalization (i18n) resource (i.e. a properties file).
 * It is usually the last successor of a chain of SettingsHandler's.
 */
public class FactorySettings extends SettingsHandler {
    private static final Logger logger = Logger.getLogger(FactorySettings.class);
    /**
     * Always non-null after construction: loadResource rethrows instead of leaving this field
     * unset.
     */
    private ResourceBundle resourceBundle;

    /**
     * Constructor
     * @param resourceName the resource name, using ResourceBundle System logic :
     * a resource called <code>aaa/bbb/GuiLabels</code> may be decoded using (say) any of :<br>
     * aaa/bbb/GuiLabels.properties<br>
     * aaa/bbb/GuiLabels_fr.properties<br>
     * aaa/bbb/GuiLabels_en.properties<br>
     * aaa/bbb/GuiLabels_en_US.properties<br>
     *
     */
    public FactorySettings(String resourceName) {
        super();
        loadResource(resourceName);
    }

    public String getString(String key) {
        String value;
        try {
            // ResourceBundle.getString throws rather than returning null for an unknown key, so a
            // miss is handled in the catch below.
            value = resourceBundle.getString(key);
        }
        catch (MissingResourceException e) {
            // A miss is delegated down the chain; only the last handler turns it into null.
            if (successor!=null) {
                return successor.getString(key);
            }
            value = null;
        }
        return value;
    }

    public boolean hasValue(String key) {
        try {
            // Only the exception matters here; the value itself is discarded.
            resourceBundle.getString(key);
        }
        catch (MissingResourceException e) {
            if (successor!=null) {
                return successor.hasValue(key);
            }
            return false;
        }
        return true;
    }

    private void loadResource(String resourceName) {
        try {
            resourceBundle = ResourceBundle.getBundle(resourceName);
        }
        catch (MissingResourceException e) {
            logger.fatal("Resource [" + resourceName + "] is missing !");
            // The failure is logged and rethrown, so a missing bundle aborts construction instead
            // of leaving a handler with no bundle.
            throw e;
        }
    }
}
