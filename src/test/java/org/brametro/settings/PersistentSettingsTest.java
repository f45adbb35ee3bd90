/*
 * Checks that settings written through a personal PersistentSettings survive a restart, and that
 * the factory defaults behind it answer for keys never set. Each test points user.home at a
 * temporary folder, builds the chain, changes values through the static Settings methods and
 * saves. It then rebuilds the chain to read the values back.
 */
package org.brametro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentSettingsTest {

    private static final String FILE_NAME = "janis-test-settings.properties";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String oldHome;

    @Before
    public void setHome() {
        // The settings file is written under user.home, so redirecting it leaves the real personal
        // file untouched; the old value is restored after each test.
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    /** The chain the program builds at start: personal settings, then the factory defaults. */
    private static void startChain() {
        PersistentSettings personal = new PersistentSettings(FILE_NAME);
        personal.setSuccessor(new FactorySettings("org/brametro/settings/factory-test"));
        Settings.initialize(personal);
    }

    @Test
    public void savedSettingsAreReadBackAfterRestart() {
        startChain();
        assertEquals("factory", Settings.getString("test.name"));

        // Equals, colon, backslash and accented letters all need escaping in a properties file, so
        // this value tests the round trip of each.
        Settings.setString("test.name", "a=b: c \\ \u00E9t\u00E9");
        Settings.setColor("test.color", new Color(18, 52, 86));
        Settings.setInt("test.count", 42);
        Settings.save();

        startChain();
        assertEquals("a=b: c \\ \u00E9t\u00E9", Settings.getString("test.name"));
        assertEquals(new Color(18, 52, 86), Settings.getColor("test.color"));
        assertEquals(42, Settings.getInt("test.count"));
        // This key is never set, so the factory default still answers.
        assertEquals("default", Settings.getString("test.other"));
    }

    @Test
    public void unchangedSettingsWriteNoFile() {
        startChain();
        Settings.setString("test.other", "default");
        Settings.save();
        // the factory value was copied into the personal settings: that is a change
        assertTrue(new File(home.getRoot(), FILE_NAME).exists());

        new File(home.getRoot(), FILE_NAME).delete();
        startChain();
        Settings.save();
        // A chain with no change saves nothing, so no file appears.
        assertFalse(new File(home.getRoot(), FILE_NAME).exists());
    }
}
