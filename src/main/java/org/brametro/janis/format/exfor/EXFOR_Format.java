package org.brametro.janis.format.exfor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.filters.EXFOR_InputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.janis.format.packed.exfor.PackedEXFORInputStream;
import org.brametro.tools.zip.GZIPFile;

/**
 * EXFOR exchange format: each open variant wraps its source in an EXFOR_InputStream read by an
 * EXFOR_Filter.
 */
public class EXFOR_Format extends Format
{
    /**
     * Single shared instance; EXFOR_FormatId.getFormat returns it.
     */
    private static final EXFOR_Format instance = new EXFOR_Format();

    /**
     * Protected so that other code goes through getInstance, and only subclasses create new
     * instances.
     */
    protected EXFOR_Format()
    {
        super(EXFOR_FormatId.INSTANCE);
    }

    public static Format getInstance()
    {
        return instance;
    }

    @Override
    public FormatFilter open(InputStream is) throws IOException
    {
        // A bare stream has no file, so the Position is built from the stream itself.
        return new EXFOR_Filter(new EXFOR_InputStream(is, new Position(is)));
    }

    @Override
    public FormatFilter open(File file) throws IOException
    {
        return new EXFOR_Filter(new EXFOR_InputStream(new FileInputStream(file), new Position(file)));
    }

    @Override
    public FormatFilter open(GZIPFile gzipFile) throws IOException
    {
        // The Position names the gzip file, while reading goes through its decompressed stream.
        return new EXFOR_Filter(new EXFOR_InputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
    }

    @Override
    public FormatFilter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException
    {
        // The Position records both the archive and the entry, so locations point inside the zip.
        return new EXFOR_Filter(new EXFOR_InputStream(zipFile.getInputStream(zipEntry), new Position(new File(zipFile.getName()), zipEntry)));
    }

    /**
     * A packed file is read back as one EXFOR text stream, entry after entry.
     */
    @Override
    public FormatFilter open(PackedFile packedFile) throws IOException
    {
        // Unlike the other variants, no Position is given here.
        return new EXFOR_Filter(new EXFOR_InputStream(new PackedEXFORInputStream(packedFile)));
    }
}
