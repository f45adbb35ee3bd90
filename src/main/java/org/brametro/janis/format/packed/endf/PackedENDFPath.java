package org.brametro.janis.format.packed.endf;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.format.packed.PackedPath;

/**
 * Path of one ENDF (or GENDF) section in a packed file: the ZIP entry is named
 * <code>nsubNSUB/matMAT/mfMF/mtMT</code>, e.g. <code>nsub10/mat125/mf3/mt1</code>.
 */
public class PackedENDFPath implements PackedPath
{
    /**
     * nsub may be negative; matches() requires the whole name to fit, so a name with extra text
     * gives null.
     */
    private static final Pattern PATTERN_ZIP_ENTRY_NAME = Pattern
            .compile("nsub(-?[0-9]+)/mat([0-9]+)/mf([0-9]+)/mt([0-9]+)");

    private final int nsub;
    private final int mat;
    private final int mf;
    private final int mt;

    public PackedENDFPath(int nsub, int mat, int mf, int mt)
    {
        this.nsub = nsub;
        this.mat = mat;
        this.mf = mf;
        this.mt = mt;
    }

    public int getNsub()
    {
        return nsub;
    }

    public int getMat()
    {
        return mat;
    }

    public int getMf()
    {
        return mf;
    }

    public int getMt()
    {
        return mt;
    }

    @Override
    public String pathToZipEntry()
    {
        // Inverse of zipEntryToPath, e.g. (10, 125, 3, 1) gives "nsub10/mat125/mf3/mt1".
        StringBuilder sb = new StringBuilder();
        sb.append("nsub").append(nsub);
        sb.append("/mat").append(mat);
        sb.append("/mf").append(mf);
        sb.append("/mt").append(mt);
        return sb.toString();
    }

    /**
     * @return the path named by a ZIP entry, or null if the name is not the one of an ENDF section
     */
    public static PackedENDFPath zipEntryToPath(String zipEntryName)
    {
        Matcher mat = PATTERN_ZIP_ENTRY_NAME.matcher(zipEntryName);
        if (!mat.matches())
            return null;
        // A number too long for an int makes parseInt throw NumberFormatException instead of
        // returning null.
        return new PackedENDFPath(Integer.parseInt(mat.group(1)), Integer.parseInt(mat.group(2)),
                Integer.parseInt(mat.group(3)), Integer.parseInt(mat.group(4)));
    }

    /**
     * The unpacked section is given as 80 column ENDF lines, ended by its SEND line.
     */
    @Override
    public InputStream createUnpackInputStream(InputStream zipEntryInputStream) throws IOException
    {
        // nsub is not passed on: the rebuilt lines carry MAT, MF and MT only.
        return new PackedENDFInputStream(mat, mf, mt, zipEntryInputStream);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof PackedENDFPath))
            return false;
        PackedENDFPath other = (PackedENDFPath) o;
        // Paths differing only in nsub are different entries; hashCode uses the same four fields.
        return nsub == other.nsub && mat == other.mat && mf == other.mf && mt == other.mt;
    }

    @Override
    public int hashCode()
    {
        int result = nsub;
        result = 31 * result + mat;
        result = 31 * result + mf;
        result = 31 * result + mt;
        return result;
    }

    @Override
    public String toString()
    {
        // Gives the entry name, which is what the stream's error messages show.
        return pathToZipEntry();
    }
}
