/*
 * Packs the al27 ENDF tape with PackENDF into a JPK in the temporary folder and checks the result
 * two ways. The whole tape, unpacked through PackedENDFInputStream, must match the source line for
 * line. One section read straight from its zip entry must come back with its SEND record. Packing
 * follows the order checkSourcesFiles, pack, close, and the archive is read only after close.
 */
package org.brametro.janis.format.packed.endf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipFile;

import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.packed.PackedFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Packs a small ENDF tape into a JPK and reads it back.
 */
public class PackENDFTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The name is relative, so the resource resolves against this package, and the copy takes the
     * same name in the temporary root.
     */
    private File copyResource(String name) throws IOException
    {
        File file = new File(tmp.getRoot(), name);
        try (InputStream is = getClass().getResourceAsStream(name))
        {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Reads until end of stream, then closes the stream. ISO-8859-1 keeps one char per byte, so
     * the fixed columns of ENDF lines compare exactly.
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

    private File pack(File src) throws Exception
    {
        File jpk = new File(tmp.getRoot(), "lib.jpk");
        PackENDF pack = new PackENDF(jpk);
        pack.checkSourcesFiles(new File[] {src});
        pack.pack(src);
        pack.close();
        return jpk;
    }

    /**
     * Every line of the tape but its identification line comes back as it was, the MAT, MF, MT,
     * sequence and end records being rebuilt from the entries.
     */
    @Test
    public void packedTapeReadsBack() throws Exception
    {
        File src = copyResource("al27.endf");
        File jpk = pack(src);

        PackedFile packedFile = new PackedFile(jpk);
        assertEquals(ENDF_FormatId.INSTANCE, packedFile.getFormat());

        List<String> original = Files.readAllLines(src.toPath(), StandardCharsets.ISO_8859_1);
        String unpacked = readAll(new PackedENDFInputStream(packedFile));
        String[] lines = unpacked.split("\n");
        // Equal counts show that the rebuilt end records restore every line the packing left out.
        assertEquals(original.size(), lines.length);
        // Starts at 1: the identification line is not compared.
        for (int i = 1; i < lines.length; i++)
        {
            assertEquals("line " + (i + 1), original.get(i), lines[i]);
        }
    }

    /**
     * A section is stored without its SEND line, and unpacked alone with it, as a local base
     * reads one record.
     */
    @Test
    public void oneSectionUnpacksWithItsSendLine() throws Exception
    {
        File jpk = pack(copyResource("al27.endf"));
        // Section MF 3, MT 2 of material 1325, the same numbers that appear in the columns of the
        // lines checked below.
        PackedENDFPath path = new PackedENDFPath(10, 1325, 3, 2);
        try (ZipFile zipFile = new ZipFile(jpk))
        {
            String section = readAll(path.createUnpackInputStream(zipFile.getInputStream(zipFile.getEntry(path.pathToZipEntry()))));
            String[] lines = section.split("\n");
            // Four lines of the section plus the SEND line added when it is unpacked alone.
            assertEquals(5, lines.length);
            assertEquals(" 1.000000-5 8.000000+0 1.000000+6 4.000000+0 2.000000+7 1.500000+01325 3  2    4", lines[3]);
            // The SEND record: zeros, MF 3, MT 0 and sequence 99999.
            assertEquals(" 0.000000+0 0.000000+0          0          0          0          01325 3  099999", lines[4]);
        }
    }
}
