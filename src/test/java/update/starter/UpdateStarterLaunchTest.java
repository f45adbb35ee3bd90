/*
 * Runs a full update across processes. The test writes an installed version and files into a
 * temporary app folder, and an update.conf with a version folder into a temporary server folder.
 * It packs Updater.jar from its own classes and lets UpdateStarter check the server folder through
 * a file URL. After UPDATE_STARTED is returned, the test deletes the lock files and waits for the
 * Updater.jar child process, then checks the installed files and the version file.
 */
package update.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import update.updater.Updater;

/**
 * A newer version in the update folder: the starter downloads Updater.jar and starts it; once the
 * program has exited (lock file gone) the updater installs the new files and version.
 */
public class UpdateStarterLaunchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String oldUserDir;
    private File appDir;
    private File serverDir;

    @Before
    public void setUp() throws Exception {
        // The app folder becomes user.dir, where the tests expect janis.version, the lock files
        // and the installed files; the old value is put back after each test.
        oldUserDir = System.getProperty("user.dir");
        appDir = folder.newFolder("app");
        serverDir = folder.newFolder("server");
        System.setProperty("user.dir", appDir.getPath());
    }

    @After
    public void tearDown() {
        System.setProperty("user.dir", oldUserDir);
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII);
    }

    /** Updater.jar: the update classes, update.updater.Updater as Main-Class. */
    private void packUpdaterJar() throws Exception {
        // This is the location Updater was loaded from; listing its subfolders works only when the
        // classes sit in a folder, not in a jar.
        File classes = new File(Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Updater.class.getName());
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(serverDir, "Updater.jar")), manifest)) {
            // Only the classes directly in update and update/updater are packed, not those of
            // other subpackages such as update.starter.
            for (String dir : new String[] {"update", "update/updater"}) {
                for (File f : new File(classes, dir).listFiles((d, n) -> n.endsWith(".class"))) {
                    jar.putNextEntry(new JarEntry(dir + "/" + f.getName()));
                    Files.copy(f.toPath(), jar);
                }
            }
        }
    }

    @Test
    public void newerVersionIsInstalledByTheUpdater() throws Exception {
        write(new File(appDir, "janis.version"), "5");
        write(new File(appDir, "lib/b.jar"), "old");
        // Version 6 lists a plain jar and a zip, and the zip's entry docs/index.html is expected
        // unpacked under the app folder.
        write(new File(serverDir, "update.conf"), "6.files=lib/b.jar,docs.zip\n6.message=New plots\n");
        write(new File(serverDir, "6/lib/b.jar"), "new");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(serverDir, "6/docs.zip")))) {
            zip.putNextEntry(new ZipEntry("docs/index.html"));
            zip.write("<html/>".getBytes(StandardCharsets.US_ASCII));
        }
        startUpdaterAndExit();
        assertEquals("new", read(new File(appDir, "lib/b.jar")));
        assertTrue(new File(appDir, "docs/index.html").isFile());
        assertEquals("6", read(new File(appDir, "janis.version")));
    }

    /** A listed file the update folder lacks: the installed file and version stay as they were. */
    @Test
    public void failedDownloadLeavesTheInstalledFile() throws Exception {
        write(new File(appDir, "janis.version"), "5");
        write(new File(appDir, "lib/a.jar"), "old");
        // Version 6 lists lib/a.jar, but the server's 6 folder lacks it, so the old file and
        // version 5 must remain.
        write(new File(serverDir, "update.conf"), "6.files=lib/a.jar\n");
        startUpdaterAndExit();
        assertEquals("old", read(new File(appDir, "lib/a.jar")));
        assertEquals("5", read(new File(appDir, "janis.version")));
    }

    private void startUpdaterAndExit() throws Exception {
        packUpdaterJar();

        // With no confirm handler class, the starter is expected to start the update at once
        // rather than wait.
        int result = new UpdateStarter(null).checkUpdate("janis", new String[] {"-o", "list"}, false,
            serverDir.toURI().toURL());
        assertEquals(UpdateStarter.UPDATE_STARTED, result);

        // the program exits (its lock file goes), then the updater works
        for (File lock : appDir.listFiles((d, n) -> n.endsWith(".lock"))) {
            lock.delete();
        }
        // Waits up to 30 seconds for each child whose command line names Updater.jar and fails
        // with a timeout after that. If the platform does not report a child's command line, it
        // reads as empty and that child is not waited for.
        for (ProcessHandle p : ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains("Updater.jar")).toArray(ProcessHandle[]::new)) {
            p.onExit().get(30, TimeUnit.SECONDS);
        }
    }
}
