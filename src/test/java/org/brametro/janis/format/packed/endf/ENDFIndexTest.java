/*
 * Tests ENDFIndex on tape resources copied into a temporary folder. One test captures the lines
 * its main method prints per tape. The other checks the sections, line counts and common ZA that
 * it indexes from a GENDF tape.
 */
package org.brametro.janis.format.packed.endf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Indexes the sections of ENDF and GENDF tapes.
 */
public class ENDFIndexTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A relative name resolves against this class's package and an absolute one from the classpath
     * root. The copy keeps only the last path element as its file name.
     */
    private File copyResource(String name) throws IOException
    {
        File file = new File(tmp.getRoot(), new File(name).getName());
        try (InputStream is = getClass().getResourceAsStream(name))
        {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * A tape of two materials has no common MAT nor ZA: each material's ZA is read.
     */
    @Test
    public void mainPrintsMATAndZA() throws Exception
    {
        File src = copyResource("al27.endf");
        File twoMaterials = copyResource("/org/brametro/janis/database/local/decay.endf");
        PrintStream out = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The printed lines are redirected into a buffer so they can be read back. ISO-8859-1 maps
        // each byte to one char, and the finally restores the console even if main throws.
        System.setOut(new PrintStream(bos, true, "ISO-8859-1"));
        try
        {
            ENDFIndex.main(new String[] {src.getPath(), twoMaterials.getPath()});
        }
        finally
        {
            System.setOut(out);
        }
        String printed = new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
        // \R matches any line break, so the split holds whatever separator the platform prints.
        String[] lines = printed.split("\\R");
        assertTrue(printed, lines[0].startsWith("MAT=[1325] ZA=[ 13027] LISO=[     0]"));
        assertTrue(printed, lines[0].endsWith(src.getPath()));
        // The second tape holds two materials, so no single MAT or ZA applies and -1 is printed
        // for both.
        assertTrue(printed, lines[1].startsWith("MAT=[  -1] ZA=[    -1]"));
    }

    /**
     * In a GENDF tape the first file ends with FEND only, the others with SEND then FEND.
     */
    @Test
    public void gendfSectionsClosedBySendOrFend() throws Exception
    {
        ENDFIndex index = ENDFIndex.getENDFIndex(copyResource("al27.gendf"), true);
        assertEquals(3, index.size());
        Iterator<ENDFIndex.Entry> it = index.iterator();
        ENDFIndex.Entry mt451 = it.next();
        assertEquals("nsub10/mat1325/mf1/mt451", mt451.toString());
        // This MF1 section ends with FEND alone, yet it must still be closed as a section of 3
        // lines.
        assertEquals(3, mt451.getLinesCount());
        assertEquals("nsub10/mat1325/mf3/mt1", it.next().toString());
        ENDFIndex.Entry mt102 = it.next();
        assertEquals("nsub10/mat1325/mf3/mt102", mt102.toString());
        assertEquals(7, mt102.getLinesCount());
        // All three sections share ZA 13027 (Z 13, A 27).
        assertEquals(13027, index.getCommonZA());
    }
}
