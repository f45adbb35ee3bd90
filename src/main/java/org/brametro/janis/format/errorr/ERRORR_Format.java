package org.brametro.janis.format.errorr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * One shared instance; each open call wraps its source in an ENDF-like stream with a position made
 * for that source. ERRORR files cannot be packed.
 */
public class ERRORR_Format extends Format<ENDFLike_InputStream> {

    /**
     * Created once; callers reach it through getInstance.
     */
    private static final ERRORR_Format instance = new ERRORR_Format();

    protected ERRORR_Format() {
        super(ERRORR_FormatId.INSTANCE);
    }

    public static ERRORR_Format getInstance() {
        return instance;
    }

    @Override
    public ERRORR_Filter open(InputStream is) throws IOException {
        // Every open builds a new stream and filter, so the one shared format serves any number of
        // sources.
        return new ERRORR_Filter(new ENDFLike_InputStream(is, new Position(is)));
    }

    @Override
    public ERRORR_Filter open(File file) throws IOException {
        return new ERRORR_Filter(new ENDFLike_InputStream(Files.newInputStream(file.toPath()), new Position(file)));
    }

    @Override
    public ERRORR_Filter open(GZIPFile gzipFile) throws IOException {
        return new ERRORR_Filter(new ENDFLike_InputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
    }

    @Override
    public ERRORR_Filter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        // The position names both the archive file and the entry.
        return new ERRORR_Filter(new ENDFLike_InputStream(zipFile.getInputStream(zipEntry), new Position(new File(zipFile.getName()), zipEntry)));
    }

    @Override
    public ERRORR_Filter open(PackedFile packedFile) throws IOException {
        // Packed sources are refused with an IOException; no filter is returned.
        throw new IOException("No support of JANIS Packed format for ERRORR format : " + packedFile);
    }
}
