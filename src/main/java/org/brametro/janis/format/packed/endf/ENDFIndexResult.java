/*
 * Pairs an ENDF source file with the index parsed from it, so results gathered from parallel
 * indexing still name the file they describe.
 */
package org.brametro.janis.format.packed.endf;

import java.io.File;

public class ENDFIndexResult
{
    private final File       endfFile;
    private final ENDFIndex  endfIndex;

    public ENDFIndexResult(File _endfFile, ENDFIndex _endfIndex)
    {
        this.endfFile = _endfFile;
        this.endfIndex = _endfIndex;
    }

    public File getEndfFile()
    {
        return this.endfFile;
    }
    public ENDFIndex getEndfIndex()
    {
        return this.endfIndex;
    }
}
