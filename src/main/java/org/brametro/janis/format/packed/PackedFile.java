package org.brametro.janis.format.packed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.exfor.EXFOR_FormatId;
import org.brametro.janis.format.gendf.GENDF_FormatId;
import org.brametro.janis.format.packed.endf.PackENDF;
import org.brametro.janis.format.packed.exfor.PackEXFOR;
import org.brametro.janis.format.packed.gendf.PackGENDF;

/**
 * A JANIS packed file (JPK): a ZIP archive whose comment tells the format of the packed data. A
 * big JPK is split in several parts, named <code>name.part1.jpk</code>,
 * <code>name.part2.jpk</code>...; a JPK of one part is simply named <code>name.jpk</code>.
 */
public class PackedFile
{
    /**
     * Extension of JANIS packed files.
     */
    public static final String EXTENSION = "jpk";

    /**
     * Matched against the whole name ignoring case; group 1 is the base name and group 2 the part
     * number, so lib.PART12.jpk gives "lib" and 12.
     */
    private static final Pattern PATTERN_PART = Pattern.compile("(.*)\\.part([0-9]+)\\." + EXTENSION,
            Pattern.CASE_INSENSITIVE);

    /**
     * The first part of the packed file (the file itself when it is not split)
     */
    private final File file;

    /**
     * @param file the packed file, or any part of a multipart packed file, which then stands for
     *            the whole set of parts
     */
    public PackedFile(File file)
    {
        // Any part stands for the whole set, so objects built from part 3 and from part 1 hold the
        // same first part file.
        this.file = isMultipart(file) ? getFirstPart(file) : file;
    }

    /**
     * @return the (first part) file
     */
    public File getFile()
    {
        return file;
    }

    /**
     * @return all the files of this packed file, in part order
     */
    public List<File> getParts()
    {
        if (isMultipart(file))
            return getAllPartsFiles(file);
        List<File> result = new ArrayList<File>(1);
        result.add(file);
        return result;
    }

    /**
     * Reads the ZIP comment of the first part to know the packed format.
     * 
     * @return the format of the packed data
     * @throws IOException if the file cannot be read, or its comment is not one of a JANIS
     *             packed file
     */
    public FormatId getFormat() throws IOException
    {
        String comment = getComment();
        // startsWith lets a comment carry more text after the marker.
        if (comment != null)
        {
            if (comment.startsWith(PackENDF.PACKENDF_ZIP_COMMENT_MARKER))
                return ENDF_FormatId.INSTANCE;
            if (comment.startsWith(PackEXFOR.PACKEXFOR_ZIP_COMMENT_MARKER))
                return EXFOR_FormatId.INSTANCE;
            if (comment.startsWith(PackGENDF.PACKGENDF_ZIP_COMMENT_MARKER))
                return GENDF_FormatId.INSTANCE;
        }
        // A missing comment shows as "[null]" in the message.
        throw new IOException("Not a JANIS packed file (ZIP comment [" + comment + "]) : " + file);
    }

    /**
     * @return the ZIP comment of the first part, null if it has none
     */
    public String getComment() throws IOException
    {
        // The ZIP file is opened and closed on each call; nothing is cached.
        ZipFile zipFile = new ZipFile(file);
        try
        {
            return zipFile.getComment();
        }
        finally
        {
            zipFile.close();
        }
    }

    /**
     * @return true if the file is a part of a multipart packed file (named
     *         <code>name.partN.jpk</code>)
     */
    public static boolean isMultipart(File file)
    {
        return PATTERN_PART.matcher(file.getName()).matches();
    }

    /**
     * @return the file of part number <code>partNumber</code> (from 1) of the multipart packed
     *         file whose base name is <code>baseName</code> (path without extension)
     */
    public static File getPartFile(File dir, String baseName, int partNumber)
    {
        // Numbers are not zero padded: part 10 is name.part10.jpk.
        return new File(dir, baseName + ".part" + partNumber + "." + EXTENSION);
    }

    /**
     * @param file a part of a multipart packed file
     * @return the first part of it
     */
    public static File getFirstPart(File file)
    {
        Matcher mat = PATTERN_PART.matcher(file.getName());
        if (!mat.matches())
            throw new IllegalArgumentException("Not a part of a multipart packed file : " + file);
        // For a bare file name getParentFile is null, and new File(null, name) then gives a path
        // relative to the current folder.
        return getPartFile(file.getParentFile(), mat.group(1), 1);
    }

    /**
     * @param file a part of a multipart packed file
     * @return the part following it, or null if it is the last one
     */
    public static File getNextPart(File file)
    {
        Matcher mat = PATTERN_PART.matcher(file.getName());
        // A name that is not a part name has no next part.
        if (!mat.matches())
            return null;
        File next = getPartFile(file.getParentFile(), mat.group(1), Integer.parseInt(mat.group(2)) + 1);
        // Only an existing file is returned, so the first missing number ends the set and any
        // later part is not reached.
        return next.exists() ? next : null;
    }

    /**
     * @param file any part of a multipart packed file
     * @return all the existing parts, from the first one, up to the first missing number
     */
    public static List<File> getAllPartsFiles(File file)
    {
        List<File> result = new ArrayList<File>();
        File part = getFirstPart(file);
        // When the first part does not exist the list is empty.
        while (part != null && part.exists())
        {
            result.add(part);
            part = getNextPart(part);
        }
        return result;
    }

    @Override
    public String toString()
    {
        return file.getPath();
    }
}
