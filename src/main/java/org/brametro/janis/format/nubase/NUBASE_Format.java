/*
 * Creates NUBASE filters from four kinds of source: a plain stream, a file, a gzip file and a zip
 * entry. Each source is wrapped in a NUBASE_InputStream with a Position that describes it, which
 * is what lets NUBASE_Filter cast its input stream. Packed files are refused with an
 * UnsupportedOperationException rather than opened. One instance is built when the class loads and
 * is returned by getInstance.
 */
package org.brametro.janis.format.nubase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.nubase.filters.NUBASE_InputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * NUBASE format: each open variant wraps its source in a NUBASE_InputStream read by a
 * NUBASE_Filter.
 */
public class NUBASE_Format extends Format {

    /**
     * Single shared instance; NUBASE_FormatId.getFormat returns it.
     */
    private static final NUBASE_Format instance = new NUBASE_Format();

    protected NUBASE_Format() {
        // Ties the format to the shared NUBASE_FormatId instance.
        super(NUBASE_FormatId.INSTANCE);
    }

    public static Format getInstance() {
        return instance;
    }

    @Override
    public FormatFilter open(InputStream is) throws IOException {
        // The position is built from the stream itself, since no file is known for it.
        return new NUBASE_Filter(new NUBASE_InputStream(is, new Position(is)));
    }

    @Override
    public FormatFilter open(File file) throws IOException {
        return new NUBASE_Filter(new NUBASE_InputStream(new FileInputStream(file), new Position(file)));
    }

    @Override
    public FormatFilter open(GZIPFile gzipFile) throws IOException {
        // The position names the gzip file, while the data is read through the stream the gzip
        // file gives.
        return new NUBASE_Filter(new NUBASE_InputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
    }

    @Override
    public FormatFilter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        // The position holds both the archive file and the entry, so reported positions point
        // inside the archive.
        return new NUBASE_Filter(new NUBASE_InputStream(zipFile.getInputStream(zipEntry), new Position(new File(zipFile.getName()), zipEntry)));
    }

    /**
     * Packed sources are refused, as for the other single-file formats.
     */
    @Override
    public FormatFilter open(PackedFile packedFile) throws IOException {
        throw new UnsupportedOperationException("No support of JANIS Packed format for NUBASE format");
    }
}
