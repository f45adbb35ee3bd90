package org.brametro.janis.format.packed.gendf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.format.gendf.GENDF_FormatId;
import org.brametro.janis.format.packed.PackedFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Packs a small GENDF tape into a JPK and reads it back.
 */
public class PackGENDFTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every line of the tape but its identification line comes back as it was; the unpacked tape
     * ends every section with a SEND line, which the MF1 section of this tape (closed by its FEND
     * line alone, as some GENDF tapes do) did not have.
     */
    @Test
    public void packedTapeReadsBack() throws Exception
    {
        // The tape comes from the ENDF test resources by absolute path and keeps its file name.
        File src = new File(tmp.getRoot(), "al27.gendf");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/format/packed/endf/al27.gendf"))
        {
            Files.copy(is, src.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File jpk = new File(tmp.getRoot(), "lib.jpk");
        PackGENDF pack = new PackGENDF(jpk);
        pack.checkSourcesFiles(new File[] {src});
        pack.pack(src);
        pack.close();

        PackedFile packedFile = new PackedFile(jpk);
        assertEquals(GENDF_FormatId.INSTANCE, packedFile.getFormat());

        List<String> original = Files.readAllLines(src.toPath(), StandardCharsets.ISO_8859_1);
        List<String> unpacked = new ArrayList<String>(Arrays.asList(readAll(new PackedGENDFInputStream(packedFile)).split("\n")));
        // The SEND line the unpacked tape puts after the MF1 section: MAT 1325, MF 1, MT 0,
        // sequence 99999.
        String send = " 0.000000+0 0.000000+0          0          0          0          01325 1  099999";
        // Removing that line realigns the unpacked tape with the source, so the sizes and every
        // later line can be compared.
        assertEquals(send, unpacked.remove(4));
        assertEquals(original.size(), unpacked.size());
        // Starts at 1: the identification line at index 0 is not compared.
        for (int i = 1; i < unpacked.size(); i++)
        {
            assertEquals("line " + (i + 1), original.get(i), unpacked.get(i));
        }
    }

    /**
     * Reads to the end of the stream and closes it; ISO-8859-1 keeps one char per byte.
     */
    private static String readAll(InputStream is) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int r;
        while ((r = is.read(buffer)) >= 0)
            bos.write(buffer, 0, r);
        is.close();
        return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
