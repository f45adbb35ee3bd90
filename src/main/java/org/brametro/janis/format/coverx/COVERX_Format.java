/*
 * Single shared COVERX format object that turns each supported source into a COVERX_Filter. Every
 * open method wraps the source's input stream in a COVERX_InputStream, together with a Position
 * naming where it came from: the stream, a file, a gzip file, or a zip file and entry. Of the open
 * methods, only the packed-file one refuses its source, with an IOException.
 */
package org.brametro.janis.format.coverx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.coverx.filters.COVERX_InputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * COVERX format, one shared instance. COVERX files cannot be packed.
 */
public class COVERX_Format extends Format<COVERX_InputStream> {

    /**
     * Created eagerly; getInstance returns this same object every time.
     */
    private static final COVERX_Format instance = new COVERX_Format();

    /**
     * Protected, not public, so other code reaches the format through getInstance.
     */
    protected COVERX_Format() {
        super(COVERX_FormatId.INSTANCE);
    }

    public static COVERX_Format getInstance() {
        return instance;
    }

    @Override
    public COVERX_Filter open(InputStream is) throws IOException {
        return new COVERX_Filter(new COVERX_InputStream(is, new Position(is)));
    }

    @Override
    public COVERX_Filter open(File file) throws IOException {
        return new COVERX_Filter(new COVERX_InputStream(Files.newInputStream(file.toPath()), new Position(file)));
    }

    @Override
    public COVERX_Filter open(GZIPFile gzipFile) throws IOException {
        return new COVERX_Filter(new COVERX_InputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
    }

    @Override
    public COVERX_Filter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        // The Position records both the archive file and the entry, so the entry is identified as
        // well as the archive.
        return new COVERX_Filter(new COVERX_InputStream(zipFile.getInputStream(zipEntry), new Position(new File(zipFile.getName()), zipEntry)));
    }

    @Override
    public COVERX_Filter open(PackedFile packedFile) throws IOException {
        throw new IOException("No support of JANIS Packed format for COVERX format : " + packedFile);
    }
}
