package org.brametro.janis.ui.viewer;

import org.brametro.janis.JanisSettingsInitializer;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a test with the user's home in a temporary folder and the Janis settings set up there; the
 * home is given back and the folder deleted after the test.
 */
public class TemporaryJanisHome extends ExternalResource {

    private final TemporaryFolder home = new TemporaryFolder();

    private String oldHome;

    @Override
    protected void before() throws Throwable {
        home.create();
        // Kept to give user.home back after the test.
        oldHome = System.getProperty("user.home");
        // user.home is pointed at the folder before the settings are set up, so they are created
        // there.
        System.setProperty("user.home", home.getRoot().getPath());
        JanisSettingsInitializer.setupSettings();
    }

    @Override
    protected void after() {
        // user.home is given back before the folder is deleted.
        System.setProperty("user.home", oldHome);
        home.delete();
    }
}
