/*
 * Creates BOXER filters for a raw stream, a file, a gzip file or a zip entry, each wrapped in a
 * FormatInputStream whose Position records where the bytes come from. One shared instance is
 * exposed through getInstance, and opening a packed file always throws.
 */
package org.brametro.janis.format.boxer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * BOXER Format implementation. Singleton.
 * <p>
 * BOXER files cannot be inserted in JANIS Packed Zip file.
 */
public class BOXER_Format extends Format
{
    // Private members

    private static final Format instance = new BOXER_Format();

    // Constructors

    protected BOXER_Format()
    {
        super(BOXER_FormatId.INSTANCE);
    }

    // Static accessors

    public static Format getInstance()
    {
        return instance;
    }

    // Public accessors

    @Override
    public FormatFilter open(InputStream is) throws IOException
    {
        return new BOXER_Filter(new FormatInputStream(is, new Position(is)));
    }

    @Override
    public FormatFilter open(File file) throws IOException
    {
        // The file is opened here, so a missing file fails with an IOException now rather than
        // during parse.
        return new BOXER_Filter(new FormatInputStream(new FileInputStream(file), new Position(file)));
    }

    @Override
    public FormatFilter open(GZIPFile gzipFile) throws IOException
    {
        return new BOXER_Filter(new FormatInputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
    }

    @Override
    public FormatFilter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException
    {
        // The position is built from both the archive's file and the entry, not from the entry's
        // stream.
        return new BOXER_Filter(new FormatInputStream(zipFile.getInputStream(zipEntry), new Position(new File(
                zipFile.getName()), zipEntry)));
    }

    @Override
    public FormatFilter open(PackedFile packedFile) throws IOException
    {
        // Thrown unconditionally, in line with the class note that BOXER files cannot go into
        // packed zip files.
        throw new UnsupportedOperationException("No support of JANIS Packed format for BOXER format");
    }

}
