/*
 * Points "user.home" to a temporary folder for each test, so settings are saved to and read from
 * an empty home, and restores the old value afterwards. The first test checks that a saved
 * personal file is written there, that its values win after the settings are set up again, and
 * that keys the file lacks still come from the bundle. The second test checks that the shipped
 * defaults for two dialog choices decode.
 */
package org.brametro.janis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.brametro.janis.connection.JanisConnectionType;
import org.brametro.janis.database.local.LocalBaseType;
import org.brametro.janis.format.auto.AUTO_FormatId;
import org.brametro.janis.format.tools.AvailableFormatIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JanisSettingsInitializerTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String oldHome;

    @Before
    public void setHome() {
        oldHome = System.getProperty("user.home");
        // Must be set before setupSettings, so the personal settings file is looked for in the
        // empty temporary home.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    public void personalFileComesFirstThenTheDefaultsBundle() {
        JanisSettingsInitializer.setupSettings();
        JanisSettings settings = JanisSettings.getInstance();
        // nothing saved yet: the shipped defaults
        assertEquals(10, settings.getInt("search.history_size"));

        settings.setInt("search.history_size", 25);
        settings.setStringList("basespool.url", Arrays.asList("LOCAL:label=a", "LOCAL:label=b"));
        settings.setBooleanList("basespool.load", Arrays.asList(Boolean.TRUE, Boolean.FALSE));
        settings.save();
        // The file name carries the settings version, so the file is looked for directly in the
        // home folder under that name.
        File personal = new File(home.getRoot(), "janis_" + Versions.getVersionSettings() + "_settings.txt");
        assertTrue(personal.isFile());

        // as at the next start of the program
        JanisSettingsInitializer.setupSettings();
        assertEquals(25, settings.getInt("search.history_size"));
        assertEquals(Arrays.asList("LOCAL:label=a", "LOCAL:label=b"), settings.getStringList("basespool.url"));
        assertEquals(Arrays.asList(Boolean.TRUE, Boolean.FALSE), settings.getBooleanList("basespool.load"));
        // a key the personal file does not hold still comes from the bundle
        assertEquals(50, settings.getInt("search.open_threshold"));
    }

    /**
     * The load base dialog and the import dialog restore their choice from these keys on a fresh
     * home: the shipped defaults must decode.
     */
    @Test
    public void defaultsOfTheDialogChoicesDecode() {
        JanisSettingsInitializer.setupSettings();
        JanisSettings settings = JanisSettings.getInstance();
        // The stored string must parse back into a connection type, and on a fresh home that type
        // must be the local base type.
        assertTrue(JanisConnectionType.buildConnectionTypeFromString(settings.getString("conn_editor.connection_type"))
                instanceof LocalBaseType);
        assertEquals(AUTO_FormatId.INSTANCE, AvailableFormatIds.decode(settings.getString(SettingsKeys.IMPORT_FORMAT)));
    }
}
