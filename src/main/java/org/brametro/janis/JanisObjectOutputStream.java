package org.brametro.janis;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Object output stream of the serialized bases, read back by {@link JanisObjectInputStream}.
 */
public class JanisObjectOutputStream
    extends ObjectOutputStream
{
    public JanisObjectOutputStream(OutputStream out)
        throws IOException
    {
        // Writes exactly as ObjectOutputStream does; what it writes is read with
        // JanisObjectInputStream.
        super(out);
    }
}
