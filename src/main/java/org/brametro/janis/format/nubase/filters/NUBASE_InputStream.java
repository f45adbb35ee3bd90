package org.brametro.janis.format.nubase.filters;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;

/**
 * Allows to handle the character encoding of NUBASE file
 *
 */
public class NUBASE_InputStream extends FormatInputStream
{
    /**
     * The Charset norm used into the NUBASE file
     */
    public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * Constructor
     * 
     * @param inputStream
     * @param position
     */
    public NUBASE_InputStream(InputStream inputStream, Position position)
    {
        super(inputStream, position);
    }

    /**
     * Read one line in the file
     * 
     * @return line or null if end of file
     * @throws IOException
     */
    public String readLine() throws IOException
    {
        // NUBASE files are read as ISO-8859-1, so every byte maps to one character and column
        // offsets stay byte offsets.
        return super.readLine(CHARSET);
    }
}
