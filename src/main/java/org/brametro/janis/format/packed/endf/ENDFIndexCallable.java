/*
 * Wraps ENDF or GENDF indexing of one file as a Callable, so a thread pool can index many files in
 * parallel.
 */
package org.brametro.janis.format.packed.endf;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Callable computing the index of an ENDF file.
 */
public class ENDFIndexCallable
    implements Callable<ENDFIndexResult>
{
    private final boolean gendf;
    private final File endfFile;

    public ENDFIndexCallable(File endfFile, boolean gendf)
    {
        this.gendf = gendf;
        this.endfFile = endfFile;
    }

    @Override
    public ENDFIndexResult call()
        throws Exception
    {
        // IO and format errors propagate from call; a Future wraps them in ExecutionException.
        return new ENDFIndexResult(endfFile, ENDFIndex.getENDFIndex(endfFile, gendf));
    }

}
