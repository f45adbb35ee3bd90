/*
 * Runs Janis.start on command-line arrays and checks the LaunchStatus it returns, the text written
 * to standard error and, in list mode, the file it writes. Each test points user.home at a
 * temporary folder and captures System.err before the call, then puts both back, so settings saved
 * by one test stay in that folder and the messages can be searched as text.
 */
package org.brametro.janis.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.app.commandline.CommandLineModeList;
import org.brametro.janis.app.commandline.LaunchStatus;
import org.brametro.janis.database.dummy.DummyBaseId;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line through Janis.start: the list mode and the refusals of the parsing.
 */
public class JanisTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String oldHome;

    private PrintStream oldErr;

    private ByteArrayOutputStream err;

    /**
     * The old values are read before they are replaced so that tearDown can put them back.
     */
    @Before
    public void setUp() {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        oldErr = System.err;
        err = new ByteArrayOutputStream();
        // Autoflush is on, so each message is already in the buffer when errText reads it.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void tearDown() {
        System.setErr(oldErr);
        System.setProperty("user.home", oldHome);
    }

    /**
     * The captured text is also passed as the assertion message, so a failing test shows what was
     * printed.
     */
    private String errText() {
        return new String(err.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void listModeWithoutOutputIsRefused() {
        // The arguments ask for list mode but give no -o.
        LaunchStatus status = Janis.start(new String[] { "-l" });
        assertEquals(LaunchStatus.EXIT_STATUS_OPTIONS_ERROR, status);
        assertTrue(errText(), errText().contains("Option -o is required"));
        // The list mode is still recorded in the static currentMode, although the missing -o stops
        // the launch.
        assertTrue(Janis.currentMode instanceof CommandLineModeList);
    }

    @Test
    public void listModePrintsTheConfiguredConnections() throws Exception {
        // the connections saved by a previous session
        JanisSettingsInitializer.setupSettings();
        DummyBaseId first = new DummyBaseId("FirstBase");
        DummyBaseId second = new DummyBaseId("SecondBase");
        JanisSettings.getInstance().setStringList("basespool.url",
                Arrays.asList(first.toExternalForm(), second.toExternalForm()));
        // The load flags match the URLs one for one. The first base is loaded and the second is
        // not, yet both codes are expected in the listing.
        JanisSettings.getInstance().setBooleanList("basespool.load", Arrays.asList(Boolean.TRUE, Boolean.FALSE));
        // Saved under the temporary home, where the later Janis.start run finds them.
        JanisSettings.getInstance().save();

        File out = new File(home.getRoot(), "list.txt");
        LaunchStatus status = Janis.start(new String[] { "-l", "-o", out.getPath() });

        assertEquals(errText(), LaunchStatus.EXIT_STATUS_OK, status);
        List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.toString(), lines.contains(first.code()));
        assertTrue(lines.toString(), lines.contains(second.code()));
    }

    @Test
    public void badlyFormedMaterialIsRefused() {
        // After "-o -" comes a refs path whose last element, XX99, is the badly formed material
        // named in the error.
        LaunchStatus status = Janis.start(new String[] { "-l", "-o", "-", "#", "N", "LIB", "CS", "XX99" });
        assertEquals(LaunchStatus.EXIT_STATUS_OPTIONS_ERROR, status);
        assertTrue(errText(), errText().contains("XX99"));
    }

    @Test
    public void optionOutputWithoutValueIsRefused() {
        // -o is the last argument, so it has no value.
        LaunchStatus status = Janis.start(new String[] { "-l", "-o" });
        assertEquals(LaunchStatus.EXIT_STATUS_OPTIONS_ERROR, status);
        assertTrue(errText(), errText().contains("-o"));
    }
}
