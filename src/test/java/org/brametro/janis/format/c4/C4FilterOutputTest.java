/*
 * Runs the import engine the way the command line does. An EXFOR entry copied from a test resource
 * and a one-line EXFOR14A.DAT table are passed through ImportParametersFactory.parseCmdLine to a
 * C4 target, and the engine writes C4.txt in the target folder. The test reads that file back, and
 * lines starting with # are headers that are left out of the point count. The second test adds a
 * copy of the entry under the number 12346 and commits after each file.
 */
package org.brametro.janis.format.c4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.janis.format.tools.ImportParametersFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Converts an EXFOR entry to C4 by importing it into a C4 base, as the command line does.
 */
public class C4FilterOutputTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exforEntryIsWrittenAsC4Lines() throws Exception
    {
        // The resource is copied to a real file because the parameters take file paths as text,
        // not streams.
        File x4 = new File(tmp.getRoot(), "12345.x4");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/format/exfor/12345.x4"))
        {
            Files.copy(is, x4.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File table = new File(tmp.getRoot(), "EXFOR14A.DAT");
        // The single table line ties the reaction (N,F),,SIG to the numbers 1, 3 and 18. These
        // numbers reappear in the expected data line and in the #MT 18 header.
        Files.write(table.toPath(), Arrays.asList("(N,F),,SIG 1 3 18"), StandardCharsets.ISO_8859_1);
        File c4 = tmp.newFolder("c4");

        ImportParameters parameters = ImportParametersFactory.parseCmdLine(new String[] {
                "C4:label=C4;c4path=" + c4.getPath() + ";exfor14adat=" + table.getPath(), "EXFOR", x4.getPath()});
        // The parameters can still be changed after parsing, as long as this happens before
        // setParameters gives them to the engine.
        parameters.setMonoThreaded(true);
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        assertTrue(engine.wasSuccessfull());

        List<String> lines = Files.readAllLines(new File(c4, "C4.txt").toPath(), StandardCharsets.ISO_8859_1);
        List<String> points = new ArrayList<String>();
        for (String line : lines)
        {
            if (!line.startsWith("#"))
                points.add(line);
        }
        // projectile, target ZA, MF, MT, E (eV), data and its uncertainty, then author, year, accession
        assertEquals(3, points.size());
        // Columns 0 to 57 of the second point hold the fixed-width fields; for example, 2.0000+6
        // is 2.0E+6 eV with the value 1.25 and the uncertainty 0.06. Columns from 97 on hold the
        // author, the two-digit year and the accession.
        assertEquals("    1 92235   3  18    2.0000+6          1.2500+0 6.0000-2", points.get(1).substring(0, 58));
        assertEquals("J.SMITH,ET.AL. (55)      12345  2", points.get(1).substring(97));
        assertTrue(lines.contains("#MT         18"));
        // The last line of the file must be the #/C4 line followed by the value 1.
        assertEquals("#/C4        1", lines.get(lines.size() - 1));
    }

    /**
     * Committed after each file, the entry of the second file is written too.
     */
    @Test
    public void entryAfterACommitIsWritten() throws Exception
    {
        File x4 = new File(tmp.getRoot(), "12345.x4");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/format/exfor/12345.x4"))
        {
            Files.copy(is, x4.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File x4b = new File(tmp.getRoot(), "12346.x4");
        // The second entry is the first file's text with every 12345 replaced by 12346. Reading
        // and writing in ISO-8859-1 maps each byte back unchanged.
        Files.write(x4b.toPath(), new String(Files.readAllBytes(x4.toPath()), StandardCharsets.ISO_8859_1)
                .replace("12345", "12346").getBytes(StandardCharsets.ISO_8859_1));
        File table = new File(tmp.getRoot(), "EXFOR14A.DAT");
        Files.write(table.toPath(), Arrays.asList("(N,F),,SIG 1 3 18"), StandardCharsets.ISO_8859_1);
        File c4 = tmp.newFolder("c4");

        ImportParameters parameters = ImportParametersFactory.parseCmdLine(new String[] {
                "C4:label=C4;c4path=" + c4.getPath() + ";exfor14adat=" + table.getPath(), "EXFOR", x4.getPath(), x4b.getPath()});
        parameters.setMonoThreaded(true);
        // setCommitEvery(1) asks for a commit after each file, and the entry read after that
        // commit must still be written out.
        parameters.setCommitEvery(1);
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();

        int points = 0;
        for (String line : Files.readAllLines(new File(c4, "C4.txt").toPath(), StandardCharsets.ISO_8859_1))
        {
            if (!line.startsWith("#"))
                points++;
        }
        // Six is three data lines for each of the two entries.
        assertEquals(6, points);
    }
}
