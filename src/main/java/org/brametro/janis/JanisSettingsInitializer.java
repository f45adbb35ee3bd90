package org.brametro.janis;

import org.brametro.settings.FactorySettings;
import org.brametro.settings.PersistentSettings;

/**
 * Builds the settings chain of the program: the personal settings file of the settings version
 * (in the user's home), then the default settings bundle.
 */
public final class JanisSettingsInitializer
{
    /** Bundle of the default values of every setting the program reads */
    private static final String DEFAULT_SETTINGS = "org.brametro.janis.janis_default_settings";

    private JanisSettingsInitializer()
    {
    }

    /**
     * @return the name of the personal settings file, in the user's home
     */
    private static String getPersistentSettingsFileName()
    {
        // The settings version is part of the name, so each version keeps its own file, as
        // "janis_3_settings.txt" for version "3".
        return "janis_" + Versions.getVersionSettings() + "_settings.txt";
    }

    /**
     * Initializes <code>JanisSettings</code> with the chain personal file, then defaults.
     */
    public static void setupSettings()
    {
        FactorySettings factorySettings = new FactorySettings(DEFAULT_SETTINGS);
        PersistentSettings persistentSettings = new PersistentSettings(getPersistentSettingsFileName());
        // The personal file heads the chain, so its values take precedence over the bundle's
        // defaults.
        persistentSettings.setSuccessor(factorySettings);
        JanisSettings.getInstance().initialize(persistentSettings);
    }
}
