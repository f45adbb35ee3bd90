package org.brametro.janis.format.packed.endf;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.zip.ZipEntry;

import org.brametro.janis.format.packed.PackedFile;
import org.brametro.janis.format.packed.PackedFormatInputStream;

/**
 * Gives back the ENDF text of a packed ENDF file. Each ZIP entry holds the 66 data columns of the
 * lines of one section (packed two characters a byte, or as plain text); the MAT, MF, MT and
 * sequence columns, and the SEND, FEND, MEND and TEND records, are rebuilt from the entry names.
 * The whole tape starts with a tape identification line.
 * <p>
 * Built on a single ZIP entry, the stream gives only the lines of that section and its SEND line.
 */
public class PackedENDFInputStream extends PackedFormatInputStream
{
    /**
     * Data part of the SEND, FEND, MEND and TEND records.
     */
    private static final String CONTROL_RECORD_DATA = " 0.000000+0 0.000000+0          0          0          0          0";

    /**
     * The 66 data columns; columns 67 to 80 hold MAT (4), MF (2), MT (3) and the sequence number
     * (5), 14 characters in all.
     */
    private static final int DATA_LENGTH = 66;

    /**
     * Lines ready to be read, ended by '\n'
     */
    private final Deque<byte[]> pendingLines = new ArrayDeque<byte[]>();

    /**
     * Between reads, currentLine is non-null and indexCurrentLine is below its length unless eof
     * is set, because the next line is loaded as soon as the last byte is consumed.
     */
    private byte[] currentLine;
    private int indexCurrentLine;
    private boolean eof = false;

    /**
     * Raw content of the section being read, null between sections
     */
    private InputStream currentEntryInputStream = null;
    private PackedENDFPath currentPath = null;
    private int currentSequence = 0;

    /**
     * True when the stream reads the whole packed file (and not one section).
     */
    private final boolean wholeFile;

    public static void main(String[] args)
    {
        mainLoop(args, "ENDF", PackedENDFInputStream.class);
    }

    /**
     * Stream over the whole packed file, as one ENDF tape.
     */
    public PackedENDFInputStream(PackedFile packedFile) throws IOException
    {
        super(packedFile);
        this.wholeFile = true;
        // The tape identification line carries MAT 1 and is queued before any section, so it is
        // the first line given back.
        pendingLines.add(buildLine(getTapeIdentification(), 1, 0, 0, 0));
        // Loads the first line now, so currentLine is set before the first read.
        nextLine();
    }

    /**
     * Stream over one packed section.
     * 
     * @param zipEntryInputStream the raw content of the ZIP entry of the section
     */
    public PackedENDFInputStream(int mat, int mf, int mt, InputStream zipEntryInputStream) throws IOException
    {
        super(zipEntryInputStream);
        this.wholeFile = false;
        this.currentPath = new PackedENDFPath(0, mat, mf, mt);
        this.currentEntryInputStream = new BufferedInputStream(zipEntryInputStream, 4096);
        this.currentSequence = 0;
        // Reads the first line of the section eagerly, so a corrupted or truncated first line
        // fails here rather than on read.
        nextLine();
    }

    /**
     * @return the text of the tape identification line
     */
    protected String getTapeIdentification()
    {
        return " JANIS packed ENDF file " + packedFile.getFile().getName();
    }

    /**
     * Builds an 80 column line ended by '\n' from 66 data characters and the identifiers.
     */
    private static byte[] buildLine(byte[] data, int mat, int mf, int mt, int ns)
    {
        // 80 columns plus the '\n'.
        byte[] line = new byte[81];
        System.arraycopy(data, 0, line, 0, DATA_LENGTH);
        // The sequence number is kept to 5 digits, e.g. 100001 is written as 1; the TEND MAT of -1
        // is written "  -1".
        String ids = String.format("%4d%2d%3d%5d", mat, mf, mt, ns % 100000);
        byte[] idsBytes = ids.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(idsBytes, 0, line, DATA_LENGTH, 14);
        line[80] = '\n';
        return line;
    }

    private static byte[] buildLine(String text, int mat, int mf, int mt, int ns)
    {
        // Text shorter than 66 characters is padded with spaces; longer text is cut at column 66.
        byte[] data = new byte[DATA_LENGTH];
        byte[] textBytes = text.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < DATA_LENGTH; i++)
            data[i] = (i < textBytes.length) ? textBytes[i] : (byte) ' ';
        return buildLine(data, mat, mf, mt, ns);
    }

    /**
     * Reads the 66 data characters of the next line of the section being read.
     * 
     * @return the data, or null at the end of the section
     */
    private byte[] readSectionLineData() throws IOException
    {
        int first = currentEntryInputStream.read();
        if (first < 0)
            return null;
        byte[] data = new byte[DATA_LENGTH];
        // The first byte tells a packed line from a plain one; for a plain line it is already the
        // first data character.
        if (first == PackENDFLike.PACKED_LINE_MARKER)
        {
            // 33 bytes of two 4-bit codes each, high half first, e.g. the byte at index 5 gives
            // data columns 10 and 11.
            byte[] packed = new byte[DATA_LENGTH / 2];
            readFully(packed, packed.length);
            for (int j = 0; j < packed.length; j++)
            {
                data[j * 2] = unpack((packed[j] >> 4) & 0x0F);
                data[j * 2 + 1] = unpack(packed[j] & 0x0F);
            }
        }
        else
        {
            data[0] = (byte) first;
            byte[] rest = new byte[DATA_LENGTH];
            // 65 data characters, then the '\n' ending the plain line
            readFully(rest, DATA_LENGTH);
            System.arraycopy(rest, 0, data, 1, DATA_LENGTH - 1);
            // A plain line must be exactly 66 characters and a '\n'; anything else would shift
            // every following line.
            if (rest[DATA_LENGTH - 1] != '\n')
                throw new IOException("Corrupted packed ENDF line in " + currentPath + " : end of line expected");
        }
        return data;
    }

    private static byte unpack(int code) throws IOException
    {
        // Code 0 never stands for a character, so a zero half-byte means the content is damaged.
        if (code == 0)
            throw new IOException("Corrupted packed ENDF line : unexpected code 0");
        return PackENDFLike.UNPACK[code];
    }

    private void readFully(byte[] buffer, int length) throws IOException
    {
        int n = 0;
        // read may return fewer bytes than asked, so it is called again until the buffer is full;
        // end of stream inside a line is an error.
        while (n < length)
        {
            int r = currentEntryInputStream.read(buffer, n, length - n);
            if (r < 0)
                throw new IOException("Truncated packed ENDF line in " + currentPath);
            n += r;
        }
    }

    /**
     * Opens the next section of the packed file, queuing the FEND and MEND records due before it,
     * or the closing records of the tape when there is no section left.
     */
    private void openNextSection() throws IOException
    {
        PackedENDFPath previous = currentPath;
        ZipEntry entry = null;
        // Directory entries are skipped, and when the current part has no entries left the next
        // part is opened.
        while (entry == null)
        {
            if (zipEntries.hasMoreElements())
            {
                entry = zipEntries.nextElement();
                if (entry.isDirectory())
                    entry = null;
            }
            else if (hasNextPart())
            {
                openNextPart();
            }
            else
            {
                break;
            }
        }
        if (entry == null)
        {
            // With no section left, the FEND and MEND of the last material are queued, then the
            // TEND, which is queued even for an empty file.
            if (previous != null)
            {
                pendingLines.add(buildLine(CONTROL_RECORD_DATA, previous.getMat(), 0, 0, 0));
                pendingLines.add(buildLine(CONTROL_RECORD_DATA, 0, 0, 0, 0));
            }
            pendingLines.add(buildLine(CONTROL_RECORD_DATA, -1, 0, 0, 0));
            currentPath = null;
            currentEntryInputStream = null;
            return;
        }
        PackedENDFPath path = PackedENDFPath.zipEntryToPath(entry.getName());
        if (path == null)
            throw new IOException("Unexpected entry [" + entry.getName() + "] in packed ENDF file " + getCurrentFile());
        if (previous != null)
        {
            // The SEND of the previous section is already queued; a new MAT needs FEND and MEND, a
            // new MF only FEND, and a new MT nothing more.
            if (previous.getMat() != path.getMat())
            {
                pendingLines.add(buildLine(CONTROL_RECORD_DATA, previous.getMat(), 0, 0, 0));
                pendingLines.add(buildLine(CONTROL_RECORD_DATA, 0, 0, 0, 0));
            }
            else if (previous.getMf() != path.getMf())
            {
                pendingLines.add(buildLine(CONTROL_RECORD_DATA, previous.getMat(), 0, 0, 0));
            }
        }
        currentPath = path;
        // Sequence numbers restart at 1 in each section.
        currentSequence = 0;
        currentEntryInputStream = new BufferedInputStream(zipFile.getInputStream(entry), 4096);
    }

    /**
     * Makes the next line current, eof when there is none.
     */
    private void nextLine() throws IOException
    {
        while (pendingLines.isEmpty())
        {
            if (currentEntryInputStream != null)
            {
                byte[] data = readSectionLineData();
                if (data != null)
                {
                    currentSequence++;
                    pendingLines.add(buildLine(data, currentPath.getMat(), currentPath.getMf(), currentPath.getMt(),
                            currentSequence));
                }
                else
                {
                    // SEND record: same MAT and MF, MT 0 and sequence 99999.
                    pendingLines.add(buildLine(CONTROL_RECORD_DATA, currentPath.getMat(), currentPath.getMf(), 0, 99999));
                    // In whole-file mode currentPath is kept, so that openNextSection can tell
                    // which closing records the previous section needs.
                    if (!wholeFile)
                        currentPath = null;
                    currentEntryInputStream.close();
                    currentEntryInputStream = null;
                }
            }
            else if (wholeFile && zipFile != null)
            {
                openNextSection();
                if (currentEntryInputStream == null)
                {
                    // closing records queued, nothing left to read in the packed file
                    zipFile.close();
                    // Cleared so that the next pass ends in eof instead of opening sections again.
                    zipFile = null;
                }
            }
            else
            {
                eof = true;
                currentLine = null;
                return;
            }
        }
        currentLine = pendingLines.poll();
        indexCurrentLine = 0;
    }

    @Override
    public int read() throws IOException
    {
        if (eof)
            return -1;
        // Masked so that bytes above 127 are not returned as negative values, which would read as
        // end of stream.
        int b = currentLine[indexCurrentLine++] & 0xFF;
        if (indexCurrentLine == currentLine.length)
            nextLine();
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return 0;
        if (eof)
            return -1;
        int nbBytesRead = 0;
        // Fewer than len bytes are returned only when the data ends; -1 is returned only when
        // nothing is left.
        while (!eof && nbBytesRead < len)
        {
            int toCopy = Math.min(len - nbBytesRead, currentLine.length - indexCurrentLine);
            System.arraycopy(currentLine, indexCurrentLine, b, off + nbBytesRead, toCopy);
            indexCurrentLine += toCopy;
            nbBytesRead += toCopy;
            if (indexCurrentLine == currentLine.length)
                nextLine();
        }
        return nbBytesRead;
    }

    @Override
    public int available() throws IOException
    {
        // Counts only the rest of the current line, never the lines after it.
        return eof ? 0 : currentLine.length - indexCurrentLine;
    }

    @Override
    public long skip(long n) throws IOException
    {
        long nbBytesSkipped = 0;
        // A count of zero or less skips nothing; the cast is within int since toSkip never exceeds
        // one line.
        while (!eof && nbBytesSkipped < n)
        {
            long toSkip = Math.min(n - nbBytesSkipped, currentLine.length - indexCurrentLine);
            indexCurrentLine += (int) toSkip;
            nbBytesSkipped += toSkip;
            if (indexCurrentLine == currentLine.length)
                nextLine();
        }
        return nbBytesSkipped;
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    @Override
    public synchronized void mark(int readAheadLimit)
    {
    }

    @Override
    public synchronized void reset() throws IOException
    {
        throw new IOException("mark not supported");
    }

    @Override
    public void close() throws IOException
    {
        if (currentEntryInputStream != null)
        {
            currentEntryInputStream.close();
            currentEntryInputStream = null;
        }
        // Set so that later reads return -1 instead of touching closed streams.
        eof = true;
        super.close();
    }
}
