package org.brametro.janis.format.packed.gendf;

import java.io.IOException;

import org.brametro.janis.format.packed.PackedFile;
import org.brametro.janis.format.packed.endf.PackedENDFInputStream;

/**
 * Gives back the GENDF text of a packed GENDF file; GENDF sections are packed as ENDF ones.
 */
public class PackedGENDFInputStream extends PackedENDFInputStream
{
    public static void main(String[] args)
    {
        mainLoop(args, "GENDF", PackedGENDFInputStream.class);
    }

    public PackedGENDFInputStream(PackedFile packedFile) throws IOException
    {
        super(packedFile);
    }

    @Override
    protected String getTapeIdentification()
    {
        // Uses only the name of the packed file, not its directory.
        return " JANIS packed GENDF file " + packedFile.getFile().getName();
    }
}
