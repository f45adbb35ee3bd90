/*
 * Wraps an input stream and its start position, handing both unchanged to FormatInputStream and
 * adding nothing.
 */
package org.brametro.janis.format.nubase.filters;

import java.io.InputStream;

import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;

public class NUBASE_InputStream
extends FormatInputStream
{
    public NUBASE_InputStream(InputStream entry, Position startPosition) {
        super(entry, startPosition);
    }
}
