package org.brametro.janis.ant.hendf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HENDFCreator, as run from the command line, on the Al-27 test tape and a hand-made PENDF of it
 * (MF3 MT1 and MT2 with other values, and a heating section MT301 the ENDF has not).
 */
public class HENDFCreatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies a classpath resource into the temporary folder under its own file name.
     */
    private File copy(String resource) throws Exception {
        File file = new File(tmp.getRoot(), resource.substring(resource.lastIndexOf('/') + 1));
        try (InputStream is = getClass().getResourceAsStream(resource)) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** the lines of one section, without its SEND */
    private static List<String> section(List<String> tape, String matMfMt) {
        List<String> result = new ArrayList<String>();
        for (String line : tape) {
            // Only full 80-column lines whose MAT/MF/MT field, columns 67 to 75, matches. SEND
            // lines end with 99999 and are left out.
            if (line.length() == 80 && line.startsWith(matMfMt, 66) && !line.endsWith("99999")) {
                result.add(line);
            }
        }
        return result;
    }

    @Test
    public void mf3ComesFromThePendfAndTheDirectoryIsRebuilt() throws Exception {
        File endf = copy("/org/brametro/janis/database/local/al27.endf");
        File pendf = copy("/org/brametro/janis/ant/al27.pendf");
        File hendf = new File(tmp.getRoot(), "al27.hendf");

        // Arguments in order: the ENDF, the PENDF, the HENDF to write.
        HENDFCreator.main(new String[] { endf.getPath(), pendf.getPath(), hendf.getPath() });

        List<String> tape = Files.readAllLines(hendf.toPath(), StandardCharsets.US_ASCII);
        assertEquals("HENDF file create by JANIS", tape.get(0));
        // MF1 of the ENDF (its comments), its directory listing the merged sections
        List<String> mt451 = section(tape, "1325 1451");
        assertTrue(mt451.get(4).startsWith(" 13-Al- 27 JANIS"));
        // The directory entry for MF1 MT451 gives 10 lines, matching the size of the section found
        // here.
        assertEquals(10, mt451.size());
        assertEquals("                                1        451         10          01325 1451    7", mt451.get(6));
        // MF3 MT1 is listed with the PENDF's 4 lines.
        assertEquals("                                3          1          4          01325 1451    8", mt451.get(7));
        // MT301 appears in the directory although only the PENDF holds it.
        assertEquals("                                3        301          4          01325 1451   10", mt451.get(9));
        // MF3 of the PENDF, MT301 included
        assertEquals(" 1.000000-5 1.100000+1 1.000000+6 5.500000+0 2.000000+7 2.200000+01325 3  1    4",
                section(tape, "1325 3  1").get(3));
        assertEquals(4, section(tape, "1325 3301").size());
        // The ENDF's own MF3 MT1 values must not survive.
        assertFalse(tape.contains(" 1.000000-5 1.000000+1 1.000000+6 5.000000+0 2.000000+7 2.000000+01325 3  1    4"));
        // The tape ends with the TEND record.
        assertEquals("                                                                    -1 0  0    0", tape.get(tape.size() - 1));
    }
}
