/*
 * Provides the ENDF format as one shared instance whose open overloads each turn a source into a
 * new ENDF_Filter. Every overload except the packed one wraps its stream in an ENDF_InputStream
 * together with a Position built from what identifies the source: the stream itself, the file, the
 * file of the gzip, or the zip file's name with its entry.
 */
package org.brametro.janis.format.endf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.filters.ENDF_InputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.janis.format.packed.endf.PackedENDFInputStream;
import org.brametro.tools.zip.GZIPFile;

/**
 * One shared instance; each open call wraps its source in an ENDF stream with a position made for
 * that source.
 */
public class ENDF_Format extends Format<ENDF_InputStream>
{
    private static final ENDF_Format instance = new ENDF_Format();

    /**
     * Protected rather than private, so subclasses can exist besides the shared instance from
     * getInstance.
     */
    protected ENDF_Format()
    {
        super(ENDF_FormatId.INSTANCE);
    }

    public static ENDF_Format getInstance()
    {
        return instance;
    }

    @Override
    public ENDF_Filter open(InputStream is) throws IOException
    {
        return new ENDF_Filter(new ENDF_InputStream(is, new Position(is)));
    }

    @Override
    public ENDF_Filter open(File file) throws IOException
    {
        // The stream is opened here from the file's path, and the Position records the file
        // itself.
        return new ENDF_Filter(new ENDF_InputStream(Files.newInputStream(file.toPath()), new Position(file)));
    }

    @Override
    public ENDF_Filter open(GZIPFile gzipFile) throws IOException
    {
        return new ENDF_Filter(new ENDF_InputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
    }

    @Override
    public ENDF_Filter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException
    {
        // The Position records both the zip file, rebuilt as a File from its name, and the entry
        // inside it.
        return new ENDF_Filter(new ENDF_InputStream(zipFile.getInputStream(zipEntry), new Position(new File(zipFile.getName()), zipEntry)));
    }

    @Override
    public ENDF_Filter open(PackedFile packedFile) throws IOException
    {
        // The packed file is read through a PackedENDFInputStream, and unlike the other overloads
        // no Position is passed.
        return new ENDF_Filter(new ENDF_InputStream(new PackedENDFInputStream(packedFile)));
    }
}
