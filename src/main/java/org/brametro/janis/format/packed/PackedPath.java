package org.brametro.janis.format.packed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Path of one piece of data (an ENDF section, an EXFOR entry...) inside a JANIS packed file: it
 * gives the name of the ZIP entry holding the piece, and turns the raw content of that entry back
 * into the text of the original format.
 */
public interface PackedPath
{
    /**
     * @return the name of the ZIP entry holding the data of this path
     */
    public String pathToZipEntry();

    /**
     * @param zipEntryInputStream the raw (packed) content of the ZIP entry of this path
     * @return a stream giving the data in its original text format
     */
    public InputStream createUnpackInputStream(InputStream zipEntryInputStream) throws IOException;
}
