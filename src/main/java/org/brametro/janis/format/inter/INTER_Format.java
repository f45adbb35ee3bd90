/*
 * Builds an INTER_Filter over a FormatInputStream for each kind of source (a raw stream, a file, a
 * gzip file or a zip entry), each with a Position that records where the data came from. A single
 * shared instance, handed out by getInstance, is tied to INTER_FormatId. Packed sources are
 * refused with an IOException.
 */
package org.brametro.janis.format.inter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * INTER format, one shared instance. INTER listings cannot be packed.
 */
public class INTER_Format extends Format<FormatInputStream>
{
    private static final INTER_Format instance = new INTER_Format();

    /**
     * Code outside subclasses and this package reaches the format only through getInstance.
     */
    protected INTER_Format()
    {
        super(INTER_FormatId.INSTANCE);
    }

    public static INTER_Format getInstance()
    {
        return instance;
    }

    @Override
    public INTER_Filter open(InputStream is) throws IOException
    {
        return new INTER_Filter(new FormatInputStream(is, new Position(is)));
    }

    @Override
    public INTER_Filter open(File file) throws IOException
    {
        return new INTER_Filter(new FormatInputStream(Files.newInputStream(file.toPath()), new Position(file)));
    }

    @Override
    public INTER_Filter open(GZIPFile gzipFile) throws IOException
    {
        return new INTER_Filter(new FormatInputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
    }

    @Override
    public INTER_Filter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException
    {
        // The position names both the zip archive file and the entry inside it.
        return new INTER_Filter(new FormatInputStream(zipFile.getInputStream(zipEntry), new Position(new File(zipFile.getName()), zipEntry)));
    }

    @Override
    public INTER_Filter open(PackedFile packedFile) throws IOException
    {
        // Always throws, with the packed file named in the message.
        throw new IOException("No support of JANIS Packed format for INTER format : " + packedFile);
    }
}
