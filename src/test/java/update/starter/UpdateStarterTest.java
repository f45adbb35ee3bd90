/*
 * Checks when UpdateStarter offers a newer version to the user and how it records the next check.
 * Each test writes installed version 3 to a temporary app folder and an update.conf to a server
 * folder. It then runs checkUpdate with PutOffOneDay as the confirm handler class and reads the
 * result code and the janis.nextupdate file.
 */
package update.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import update.UpdateInformations;

public class UpdateStarterTest {

    /**
     * One day in milliseconds, the unit of updateWhen's answer and of the time stored in
     * janis.nextupdate.
     */
    private static final long ONE_DAY = 24L * 3600 * 1000;

    /** A user who answers "remind me tomorrow". */
    public static class PutOffOneDay implements UpdateConfirmHandler {
        /**
         * Static because the starter receives only the handler class and creates the instance
         * itself, so the test reads here what the handler was given.
         */
        static String messages;

        public long updateWhen(UpdateInformations updateInfos, int currentVersion) {
            messages = updateInfos.getMessages(currentVersion);
            return ONE_DAY;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String oldUserDir;
    private File appDir;
    private File serverDir;

    @Before
    public void setUp() throws IOException {
        oldUserDir = System.getProperty("user.dir");
        appDir = folder.newFolder("app");
        serverDir = folder.newFolder("server");
        System.setProperty("user.dir", appDir.getPath());
        write(new File(appDir, "janis.version"), "3");
    }

    @After
    public void tearDown() {
        System.setProperty("user.dir", oldUserDir);
    }

    private static void write(File f, String text) throws IOException {
        // The text is written in ISO-8859-1, so the ASCII version and config text keep their
        // bytes.
        try (PrintWriter w = new PrintWriter(f, "ISO-8859-1")) {
            w.print(text);
        }
    }

    private URL serverUrl() throws IOException {
        return serverDir.toURI().toURL();
    }

    @Test
    public void noUpdateWhenTheInstalledVersionIsTheLast() throws Exception {
        // The highest listed version is 3, equal to the installed one, so no update is needed.
        write(new File(serverDir, "update.conf"), "2.files=lib/a.jar\n3.files=lib/a.jar,lib/b.jar\n3.message=Faster\n");
        int result = new UpdateStarter(PutOffOneDay.class).checkUpdate("janis", new String[0], false, serverUrl());
        assertEquals(UpdateStarter.NO_UPDATE_NEEDED, result);
        // the date of the next check is created at the first check
        assertEquals("0", new String(Files.readAllBytes(new File(appDir, "janis.nextupdate").toPath()),
            StandardCharsets.US_ASCII));
    }

    @Test
    public void newerVersionPutOffByTheUserWaits() throws Exception {
        // Version 4 is newer than 3. Its message is split at the bar and is expected as "New
        // plots", "New tables" and a "--" line, each ending with a newline.
        write(new File(serverDir, "update.conf"), "3.files=lib/a.jar\n4.files=lib/b.jar\n4.message=New plots|New tables\n");
        long before = System.currentTimeMillis();
        int result = new UpdateStarter(PutOffOneDay.class).checkUpdate("janis", new String[0], false, serverUrl());
        assertEquals(UpdateStarter.WAIT, result);
        assertEquals("New plots\nNew tables\n--\n", PutOffOneDay.messages);
        long next = Long.parseLong(new String(Files.readAllBytes(new File(appDir, "janis.nextupdate").toPath()),
            StandardCharsets.US_ASCII));
        // The next check lies one day after the call: no earlier than before + ONE_DAY and no
        // later than now + ONE_DAY.
        assertTrue(next >= before + ONE_DAY && next <= System.currentTimeMillis() + ONE_DAY);

        // until then, the server is not even asked
        new File(serverDir, "update.conf").delete();
        result = new UpdateStarter(PutOffOneDay.class).checkUpdate("janis", new String[0], false, serverUrl());
        assertEquals(UpdateStarter.WAIT, result);
    }

    @Test
    public void newerVersionWithoutMessageIsOfferedToTheUser() throws Exception {
        write(new File(serverDir, "update.conf"), "4.files=lib/b.jar\n");
        int result = new UpdateStarter(PutOffOneDay.class).checkUpdate("janis", new String[0], false, serverUrl());
        assertEquals(UpdateStarter.WAIT, result);
        // With no message key, the handler gets an empty string, without the "--" line.
        assertEquals("", PutOffOneDay.messages);
    }
}
