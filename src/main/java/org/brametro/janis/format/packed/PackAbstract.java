package org.brametro.janis.format.packed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.zip.ZipOutputStream;

/**
 * Base of the packers writing JANIS packed files (JPK). A JPK is a ZIP file whose comment tells
 * the packed format. When the data would make a part bigger than {@link #MAX_PART_SIZE} bytes or
 * more than {@link #MAX_ENTRIES_PER_PART} entries, it is split in parts named
 * <code>name.part1.jpk</code>, <code>name.part2.jpk</code>...; a JPK of a single part is named as
 * the destination file given.
 */
public abstract class PackAbstract
{
    /**
     * Size (in bytes) from which a new part is started, small enough for a part to fit on a CD.
     */
    public static final long MAX_PART_SIZE = 600L * 1024L * 1024L;

    /**
     * Number of entries from which a new part is started (limit of the classic ZIP format).
     */
    public static final int MAX_ENTRIES_PER_PART = 65535;

    /**
     * Counts the bytes written to the part file.
     */
    private static class CountingOutputStream extends FilterOutputStream
    {
        /**
         * Counts only bytes handed to the buffered stream, which all end up in the part file.
         */
        private long count = 0L;

        CountingOutputStream(OutputStream out)
        {
            super(out);
        }

        @Override
        public void write(int b) throws IOException
        {
            out.write(b);
            count++;
        }

        /**
         * Overridden so block writes pass through in one call; FilterOutputStream would otherwise
         * send them on byte by byte.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
            count += len;
        }

        long getCount()
        {
            return count;
        }
    }

    private final File dstJPKFile;
    private final File dstDir;
    private final String dstBaseName;
    private final String zipComment;

    private ZipOutputStream currentZipOutputStream = null;
    private CountingOutputStream currentCountingStream = null;
    private int currentPartNumber = 0;
    private int currentPartEntries = 0;

    /**
     * @param dstJPKFileBase the JPK file to write (e.g. <code>lib.jpk</code>)
     * @param zipComment the ZIP comment telling the packed format
     */
    protected PackAbstract(File dstJPKFileBase, String zipComment)
    {
        this.dstJPKFile = dstJPKFileBase;
        // getAbsoluteFile comes first so that a bare name like lib.jpk still has a parent folder,
        // the current one.
        this.dstDir = dstJPKFileBase.getAbsoluteFile().getParentFile();
        String name = dstJPKFileBase.getName();
        // The extension is stripped ignoring case: LIB.JPK gives the base name LIB, whose parts
        // are LIB.part1.jpk, LIB.part2.jpk...
        if (name.toLowerCase().endsWith("." + PackedFile.EXTENSION))
            name = name.substring(0, name.length() - PackedFile.EXTENSION.length() - 1);
        this.dstBaseName = name;
        this.zipComment = zipComment;
    }

    /**
     * Checks the whole set of source files before any packing, e.g. for data given twice.
     * 
     * @throws IOException if the set cannot be packed
     */
    public abstract void checkSourcesFiles(File[] srcFiles) throws IOException;

    /**
     * Packs one source file: writes its entries with {@link #getZipOutputStreamForNextEntry()}.
     */
    public abstract void pack(File srcFile) throws Exception;

    /**
     * To be called before each new ZIP entry: gives the ZIP stream the entry must be put in,
     * starting a new part when the current one is full.
     */
    protected ZipOutputStream getZipOutputStreamForNextEntry() throws IOException
    {
        // The first entry opens part 1, so a packer that writes no entry creates no file.
        if (currentZipOutputStream == null)
        {
            openPart(1);
        }
        else if (currentPartEntries >= MAX_ENTRIES_PER_PART || currentCountingStream.getCount() >= MAX_PART_SIZE)
        {
            closeCurrentPart();
            openPart(currentPartNumber + 1);
        }
        // Counted when asked for, so each call must be followed by exactly one new entry.
        currentPartEntries++;
        return currentZipOutputStream;
    }

    private void openPart(int partNumber) throws IOException
    {
        // The folder of the JPK is made when missing, as a build writing to a new folder expects
        if (!dstDir.isDirectory() && !dstDir.mkdirs())
            throw new IOException("Cannot create the folder " + dstDir);
        // Part 1 is written under a part name too; close renames it when it stays the only part.
        File partFile = PackedFile.getPartFile(dstDir, dstBaseName, partNumber);
        currentCountingStream = new CountingOutputStream(new BufferedOutputStream(new FileOutputStream(partFile), 65536));
        currentZipOutputStream = new ZipOutputStream(currentCountingStream);
        // Every part carries the comment, though PackedFile reads it from the first part only.
        currentZipOutputStream.setComment(zipComment);
        currentPartNumber = partNumber;
        currentPartEntries = 0;
    }

    private void closeCurrentPart() throws IOException
    {
        // Closing the ZIP stream writes its central directory and comment and closes the file.
        currentZipOutputStream.close();
        currentZipOutputStream = null;
        currentCountingStream = null;
    }

    /**
     * Ends the JPK. With a single part, the part is renamed to the destination file; parts left by
     * an earlier, bigger, packing of the same destination are deleted. Nothing is written when no
     * entry was packed.
     */
    public void close() throws IOException
    {
        if (currentZipOutputStream == null)
        {
            return;
        }
        closeCurrentPart();
        int lastPart = currentPartNumber;
        // Stale parts of an earlier packing would be read as following parts.
        File stale = PackedFile.getPartFile(dstDir, dstBaseName, lastPart + 1);
        // A packing now ending at part 2 deletes name.part3.jpk, name.part4.jpk... up to the first
        // missing number.
        for (int i = lastPart + 2; stale.exists(); i++)
        {
            if (!stale.delete())
                throw new IOException("Cannot delete " + stale);
            stale = PackedFile.getPartFile(dstDir, dstBaseName, i);
        }
        if (lastPart == 1)
        {
            File part1 = PackedFile.getPartFile(dstDir, dstBaseName, 1);
            // The destination is deleted first because File.renameTo can fail onto an existing
            // file on some platforms.
            if (dstJPKFile.exists() && !dstJPKFile.delete())
                throw new IOException("Cannot overwrite " + dstJPKFile);
            if (!part1.renameTo(dstJPKFile))
                throw new IOException("Cannot rename " + part1 + " to " + dstJPKFile);
        }
    }

    public static void usage(String formatName)
    {
        System.err.println("Usage: <destination JPK file> <" + formatName + " file 1> [" + formatName + " file 2]...");
    }

    /**
     * Command line packing: packs the source files (arguments 2 and after) into the JPK file given
     * as first argument, with a packer of class <code>packClass</code> (which must have a
     * constructor taking the destination {@link File}).
     */
    public static void mainLoop(String[] args, String formatName, Class<? extends PackAbstract> packClass)
    {
        if (args.length < 2)
        {
            usage(formatName);
            System.exit(-1);
        }
        File dst = new File(args[0]);
        File[] srcFiles = new File[args.length - 1];
        for (int i = 1; i < args.length; i++)
            srcFiles[i - 1] = new File(args[i]);
        int status = 0;
        PackAbstract pack = null;
        try
        {
            // getConstructor finds public constructors only, so the packer class needs a public
            // constructor taking a File.
            Constructor<? extends PackAbstract> constructor = packClass.getConstructor(File.class);
            pack = constructor.newInstance(dst);
            // All sources are checked before any is packed, so a refused set writes no part.
            pack.checkSourcesFiles(srcFiles);
            for (int i = 0; i < srcFiles.length; i++)
            {
                System.out.println("Pack #" + (i + 1) + "/" + srcFiles.length + " " + srcFiles[i]);
                pack.pack(srcFiles[i]);
            }
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
            status = -1;
        }
        finally
        {
            // close is skipped after a failure: parts already written keep their part names and
            // stale parts are not removed.
            if (pack != null && status == 0)
            {
                try
                {
                    pack.close();
                }
                catch (IOException e)
                {
                    System.err.println(e.toString());
                    status = -1;
                }
            }
        }
        // The JVM is only exited on failure; on success control returns to the caller.
        if (status != 0)
            System.exit(status);
    }
}
