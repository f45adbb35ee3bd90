package org.brametro.janis.format.packed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Base of the streams that give back the original text of a JANIS packed file. A stream either
 * reads a whole packed file, all its ZIP entries part after part, or only the content of one ZIP
 * entry (then zipFile and zipEntries stay null).
 */
public abstract class PackedFormatInputStream extends InputStream
{
    /**
     * The whole packed file, null in single entry mode
     */
    protected final PackedFile packedFile;

    /**
     * The part being read, null in single entry mode
     */
    protected ZipFile zipFile;

    /**
     * The entries of the part being read (those not read yet), null in single entry mode
     */
    protected Enumeration<? extends ZipEntry> zipEntries;

    /**
     * The part file being read, null in single entry mode
     */
    private File currentFile;

    /**
     * Stream over the whole packed file; the first part is opened.
     */
    protected PackedFormatInputStream(PackedFile packedFile) throws IOException
    {
        this.packedFile = packedFile;
        // The first part is opened at once, so a missing or unreadable first part fails in the
        // constructor.
        openPart(packedFile.getFile());
    }

    /**
     * Stream over the content of one ZIP entry, read by the subclass.
     */
    protected PackedFormatInputStream(InputStream zipEntryInputStream)
    {
        // With currentFile null, hasNextPart is always false and openNextPart always throws.
        this.packedFile = null;
        this.zipFile = null;
        this.zipEntries = null;
        this.currentFile = null;
    }

    private void openPart(File part) throws IOException
    {
        // The previous part is closed before the next one opens, so at most one ZipFile is open at
        // a time.
        if (zipFile != null)
        {
            zipFile.close();
        }
        // currentFile is set before opening, so after a failed open it names the part that could
        // not be read.
        currentFile = part;
        zipFile = new ZipFile(part);
        zipEntries = zipFile.entries();
    }

    /**
     * @return the packed file read, null in single entry mode
     */
    public PackedFile getPackedFile()
    {
        return packedFile;
    }

    /**
     * @return the part file being read, null in single entry mode
     */
    public File getCurrentFile()
    {
        return currentFile;
    }

    /**
     * @return true if the packed file has a part after the one being read
     */
    protected boolean hasNextPart()
    {
        // getNextPart checks the disk on each call, so a part removed meanwhile ends the set.
        return currentFile != null && PackedFile.getNextPart(currentFile) != null;
    }

    /**
     * Closes the part being read and opens the next one.
     */
    protected void openNextPart() throws IOException
    {
        File next = (currentFile == null) ? null : PackedFile.getNextPart(currentFile);
        if (next == null)
        {
            throw new IOException("No part after " + currentFile);
        }
        openPart(next);
    }

    @Override
    public void close() throws IOException
    {
        if (zipFile != null)
        {
            zipFile.close();
            // Set to null so that a second close does nothing.
            zipFile = null;
        }
    }

    public static void usage(String formatName)
    {
        System.err.println("Usage: <packed " + formatName + " file (.jpk)> [output " + formatName + " file]");
        System.err.println("  Writes the unpacked " + formatName + " text to the output file, or to the standard output.");
    }

    /**
     * Command line unpacking: reads the packed file given as first argument with a stream of class
     * <code>streamClass</code> (which must have a constructor taking a {@link PackedFile}) and
     * writes the text to the file given as second argument, or to the standard output.
     */
    public static void mainLoop(String[] args, String formatName, Class<? extends PackedFormatInputStream> streamClass)
    {
        if (args.length < 1 || args.length > 2)
        {
            usage(formatName);
            System.exit(-1);
        }
        int status = 0;
        InputStream is = null;
        OutputStream os = null;
        try
        {
            // getConstructor finds public constructors only, so the stream class needs a public
            // constructor taking a PackedFile.
            Constructor<? extends PackedFormatInputStream> constructor = streamClass.getConstructor(PackedFile.class);
            is = constructor.newInstance(new PackedFile(new File(args[0])));
            // With one argument the text goes to the standard output.
            os = (args.length == 2) ? new BufferedOutputStream(new FileOutputStream(args[1])) : System.out;
            byte[] buffer = new byte[65536];
            int r;
            while ((r = is.read(buffer)) >= 0)
            {
                os.write(buffer, 0, r);
            }
            os.flush();
        }
        catch (Exception e)
        {
            System.err.println(args[0] + " -> " + e.toString());
            status = -1;
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
                // System.out is never closed, so later output by the JVM still works.
                if (os != null && os != System.out)
                    os.close();
            }
            catch (IOException e)
            {
                System.err.println(e.toString());
                status = -1;
            }
        }
        // The JVM is only exited on failure; on success control returns to the caller.
        if (status != 0)
            System.exit(status);
    }
}
