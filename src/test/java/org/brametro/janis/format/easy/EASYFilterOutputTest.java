package org.brametro.janis.format.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.janis.format.tools.ImportParametersFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Converts an EXFOR entry to EASY by importing it into an EASY base, as the command line does:
 * an ACC line per data set in the folder of the target, the points in the SIG file of the entry.
 */
public class EASYFilterOutputTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exforEntryIsWrittenAsACCAndSIGFiles() throws Exception
    {
        File x4 = new File(tmp.getRoot(), "12345.x4");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/format/exfor/12345.x4"))
        {
            Files.copy(is, x4.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // One-line REAC3 table; its code "N,F" for (N,F),,SIG appears in the ACC line asserted
        // below.
        File reac3 = new File(tmp.getRoot(), "REAC3");
        Files.write(reac3.toPath(), Arrays.asList("N,F (N,F),,SIG"), StandardCharsets.ISO_8859_1);
        File easy = new File(tmp.getRoot(), "easy");

        // Same arguments as the command line: the target base spec (label, EASY folder, REAC3
        // file), then the input format, then the file.
        ImportParameters parameters = ImportParametersFactory.parseCmdLine(new String[] {
                "EASY:label=EASY;easypath=" + easy.getPath() + ";reac3=" + reac3.getPath(), "EXFOR", x4.getPath()});
        // The import runs on a single thread.
        parameters.setMonoThreaded(true);
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        assertTrue(engine.wasSuccessfull());

        // The folder is derived from the target: Z=92 gives Z092, A=235 gives A235.
        File target = new File(easy, "ZA-n/Z092/A235");
        List<String> acc = Files.readAllLines(new File(target, "Z092A235.ACC").toPath(), StandardCharsets.ISO_8859_1);
        assertEquals(1, acc.size());
        // data set, target Z and A, reaction, REAC3 code, CINDA quantity ... lab, year, points, energy range
        assertTrue(acc.get(0), acc.get(0).startsWith("12345.002-0  92 235 (N,F),,SIG                       N,F CS "));
        // Lab BNL55, 3 points, energies from 1.0E+06 to 3.0E+06.
        assertTrue(acc.get(0), acc.get(0).contains("BNL55     3 1.0E+06 3.0E+06"));
        List<String> sig = Files.readAllLines(new File(target, "12345.SIG").toPath(), StandardCharsets.ISO_8859_1);
        // One SIG line per point of the data set, so three lines.
        assertEquals(3, sig.size());
        // The last line holds the third point, E = 3.0E+06 with value 1.3 +- 0.07.
        assertTrue(sig.get(2), sig.get(2).startsWith(" 92235N,F           BNL5512345002 3.0000E+06"));
        assertTrue(sig.get(2), sig.get(2).endsWith("1.3000E+00 7.0000E-02"));
    }
}
