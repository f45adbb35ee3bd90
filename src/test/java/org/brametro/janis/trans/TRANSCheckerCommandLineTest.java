/*
 * Builds entries from one EXFOR resource, with one piece of text replaced, and runs the checker on
 * each in a child JVM. The test then compares the child's exit code and reads its XML log.
 */
package org.brametro.janis.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The EXFOR TRANS checker as a command line: a good entry and the same entry with an unknown
 * institute, with -ec (exit code 1 when a warning or an error is found). It ends with
 * System.exit, so it runs in a JVM of its own.
 */
public class TRANSCheckerCommandLineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies the resource, then rewrites it with each occurrence of from replaced by to. Passing
     * "" for both leaves the text unchanged.
     */
    private File entry(String name, String from, String to) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/format/exfor/12345.x4")) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /** @return the exit code */
    private int check(File in, File log) throws Exception {
        // The child runs the same java executable with the test's classpath, so it loads the
        // classes under test.
        String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                TRANSCheckerCommandLine.class.getName(), "-ec", in.getPath(), log.getPath());
        // Output and errors are merged and redirected to one file per entry, so the child cannot
        // block on a full pipe.
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(tmp.getRoot(), in.getName() + ".out"));
        // waitFor blocks until the child exits and returns its exit code.
        return pb.start().waitFor();
    }

    private String log(File log) throws Exception {
        // The checker writes its log at the given path with .xml appended: "good" becomes
        // good.xml.
        return new String(Files.readAllBytes(new File(log.getPath() + ".xml").toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void exitCodeTellsAGoodEntryFromABadOne() throws Exception {
        File good = entry("good.x4", "", "");
        File goodLog = new File(tmp.getRoot(), "good");
        assertEquals(0, check(good, goodLog));
        assertTrue(log(goodLog).contains("<importlog"));
        assertFalse(log(goodLog).contains("<warning"));

        // Changing the institute code (1USABNL) to (1USAXXX) must raise the unknown-institute
        // warning, and -ec turns that warning into exit code 1.
        File bad = entry("bad.x4", "(1USABNL)", "(1USAXXX)");
        File badLog = new File(tmp.getRoot(), "bad");
        assertEquals(1, check(bad, badLog));
        assertTrue(log(badLog), log(badLog).contains("<warning msg1=\"[INSTITUTE] : Unknown institute\" msg2=\"1USAXXX\">"));
    }
}
