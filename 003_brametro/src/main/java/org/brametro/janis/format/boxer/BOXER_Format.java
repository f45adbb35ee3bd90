package org.brametro.janis.format.boxer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.boxer.filters.BOXER_InputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * The BOXER Format for JANIS. This class is a singleton with the open methods
 * creating various types of filters to parse BOXER files.
 */
public class BOXER_Format extends Format<BOXER_InputStream> {

    private static final BOXER_Format instance = new BOXER_Format();

    /**
     * Protected constructor. Use {@link BOXER_Format#getInstance()} to get the
     * instance of the BOXER format.
     */
    protected BOXER_Format() {
        super(BOXER_FormatId.INSTANCE);
    }

    /**
     * Return the (unique) instance of the BOXER format singleton.
     * @return the instance of the BOXER format. 
     */
    public static BOXER_Format getInstance() {
        return instance;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public BOXER_Filter open(InputStream is) throws IOException {
        // The resulting Position has no file; only offset and line number are tracked.
        return new BOXER_Filter(new BOXER_InputStream(is, new Position(is)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BOXER_Filter open(File file) throws IOException {
        return new BOXER_Filter(new BOXER_InputStream(Files.newInputStream(file.toPath()), new Position(file)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BOXER_Filter open(GZIPFile gzipFile) throws IOException {
        // The position names the compressed file itself, since a GZIP stream has no entry name.
        return new BOXER_Filter(new BOXER_InputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BOXER_Filter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        // Records both the archive path and the entry so positions show up as path[ZIP:name].
        return new BOXER_Filter(new BOXER_InputStream(zipFile.getInputStream(zipEntry), new Position(new File(zipFile.getName()), zipEntry)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BOXER_Filter open(PackedFile packedFile) throws IOException {
        // Throws rather than returning a filter, so callers with packed input have to pick a
        // different format.
        throw new UnsupportedOperationException("No support of JANIS Packed format for BOXER format");
    }

}
