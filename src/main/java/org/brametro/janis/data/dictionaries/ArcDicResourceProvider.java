/*
 * Serves the dictionaries bundled beside this class on the classpath to the caching stream
 * provider.
 */
package org.brametro.janis.data.dictionaries;

import java.io.InputStream;

/**
 * The dictionaries shipped with the program (resources <code>dict.NNN</code> beside this class).
 */
public class ArcDicResourceProvider
    extends ArcDicStreamProvider
{
    /**
     * The only instance, so all callers share one cache of dictionaries already read.
     */
    public static final ArcDicResourceProvider INSTANCE = new ArcDicResourceProvider();

    private ArcDicResourceProvider()
    {
    }

    @Override
    public boolean hasDictionary(int dicNumber)
    {
        return ArcDicResourceProvider.class.getResource(ArcDicReader.fileName(dicNumber)) != null;
    }

    @Override
    protected InputStream open(String fileName)
    {
        // A relative name resolves in this package, and a missing file gives null, which the base
        // class rejects.
        return ArcDicResourceProvider.class.getResourceAsStream(fileName);
    }
}
