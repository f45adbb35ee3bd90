/*
 * Reads packed EXFOR data back as one InputStream of text lines, each followed by '\n'. The
 * packed-file constructor walks every ZIP entry and then every further part, with nextLine moving
 * on whenever an entry runs out. The other constructor reads a single entry stream, after first
 * skipping to the SUBENT line of the requested subaccession. All read and skip methods share
 * currentLine, indexCurrentLine and eof, and each bulk method first finishes a line that read()
 * has fully consumed.
 */
package org.brametro.janis.format.packed.exfor;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.janis.format.packed.PackedFormatInputStream;

public class PackedEXFORInputStream extends PackedFormatInputStream {

    private ZipEntry currentEntry;
    private FormatInputStream currentEntryInputStream;

    private final static byte[] BYTES_SUBENT = new byte[]{'S', 'U', 'B', 'E', 'N', 'T'};

    private byte[] currentLine;
    /**
     * Position in currentLine: a value below its length points at a byte, the length itself means
     * the '\n' is due next, and length + 1 means read() has already returned the '\n'.
     */
    private int indexCurrentLine;

    /**
     * Set once no line is left; after that, reads return -1 and available returns 0.
     */
    private boolean eof;

    public static void main(String[] args) {
        mainLoop(args, "EXFOR", PackedEXFORInputStream.class);
    }

    public PackedEXFORInputStream(PackedFile packedFile) throws IOException {
        super(packedFile);
        currentEntry = zipEntries.nextElement();
        currentEntryInputStream = new FormatInputStream(zipFile.getInputStream(currentEntry), new Position(getCurrentFile(), currentEntry));
        nextLine();
    }


    public PackedEXFORInputStream(String acc, int subacc, InputStream zipEntryInputStream) throws IOException {
        super(zipEntryInputStream);
        currentEntryInputStream = new FormatInputStream(zipEntryInputStream, new Position(zipEntryInputStream));
        // After the seek, currentLine is the matching SUBENT line and indexCurrentLine is still 0,
        // so reading begins with that line itself.
        seekToSubaccBegin(acc, subacc);
    }

    private void seekToSubaccBegin(String acc, int subacc) throws IOException {
        boolean found = false;
        while (!found && (currentLine = currentEntryInputStream.readBytesLine()) != null) {
            boolean isSUBENT = false;
            // A SUBENT line needs at least ten bytes: "SUBENT" in bytes 0 to 5 and blanks in bytes
            // 6 to 9.
            if (currentLine.length >= 10) {
                isSUBENT = true;
                for (int i = 0; i < BYTES_SUBENT.length; i++) {
                    if (currentLine[i] != BYTES_SUBENT[i]) {
                        isSUBENT = false;
                        break;
                    }
                }

                if (isSUBENT) {
                    for (int i = BYTES_SUBENT.length; i < 10; i++) {
                        if (currentLine[i] != ' ') {
                            isSUBENT = false;
                            break;
                        }
                    }
                }
            }
            if (isSUBENT) {
                int subaccessionNumber = extractSubacc(currentLine);
                if (subaccessionNumber == subacc) {
                    found = true;
                }
            }
        }
        // Reached only when the stream ended without a match, so currentLine is null here.
        if (!found) {
            throw new IOException("Subentry " + subacc + " not found in Packed EXFOR entry " + acc);
        }

    }

    /**
     * Reads bytes 19 to 21 as a decimal number and skips blanks wherever they fall: " 12" gives
     * 12, "003" gives 3, and three blanks give 0.
     */
    private static int extractSubacc(byte[] buffer) throws IOException {
        int result = 0;
        int offset = 19;
        int length = 3;
        for (int i = offset; i < offset + length; i++) {
            byte b = buffer[i];
            if (b != ' ') {
                if (b < '0' || b > '9') {
                    throw new IOException("Cannot parse subaccesion number, unexpected character [" + b + "]");
                }
                result = result * 10 + (b - '0');
            }
        }
        return result;
    }

    private void nextLine() throws IOException {
        currentLine = currentEntryInputStream.readBytesLine();
        indexCurrentLine = 0;

        if (currentLine == null) {
            // With zipEntries null there is nothing to move to, so the end of the current stream
            // ends the data.
            if (zipEntries == null) {
                eof = true;
            } else if (zipEntries.hasMoreElements()) {
                currentEntry = zipEntries.nextElement();
                currentEntryInputStream = new FormatInputStream(zipFile.getInputStream(currentEntry), new Position(getCurrentFile(), currentEntry));
                currentLine = currentEntryInputStream.readBytesLine();
                if (currentLine == null) {
                    throw new IOException("Empty ZIP entry? [" + currentEntry.getName() + "]");
                }
            } else if (hasNextPart()) {
                // Opens the next part, takes its first entry and applies the same empty-entry
                // check.
                openNextPart();
                currentEntry = zipEntries.nextElement();
                currentEntryInputStream = new FormatInputStream(zipFile.getInputStream(currentEntry), new Position(getCurrentFile(), currentEntry));
                currentLine = currentEntryInputStream.readBytesLine();
                if (currentLine == null) {
                    throw new IOException("Empty ZIP entry? [" + currentEntry.getName() + "]");
                }
            } else {
                eof = true;
            }
        }
    }


    @Override
    public int read() throws IOException {
        if (eof) {
            return -1;
        }
        // Bytes are masked to 0..255 so that a data byte can never read as -1.
        if (indexCurrentLine < currentLine.length) {
            return currentLine[indexCurrentLine++] & 0xFF;
        } else if (indexCurrentLine == currentLine.length) {
            ++indexCurrentLine;
            return '\n';
        } else if (indexCurrentLine == currentLine.length + 1) {
            nextLine();
            // After nextLine the index is 0, so the new line is read from its start; an empty next
            // line gives its '\n'.
            return eof ? -1 : read();
        } else {
            throw new IllegalStateException("Unexpected indexCurrentLine : " + indexCurrentLine);
        }
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        // A previous read() may have left the index at length + 1, so the line is advanced first;
        // bulk reads call nextLine right after writing the '\n' and never leave that state.
        if (!eof && indexCurrentLine > currentLine.length) {
            nextLine();
        }
        if (eof) {
            return -1;
        }
        int nbBytesRead = 0;
        while (!eof && len > nbBytesRead) {
            // Copies as much of the rest of the line as fits, and adds the '\n' only if room
            // remains. Example: for line "ABC", len 4 gives ABC plus '\n' and returns 4; len 3
            // gives only ABC, and the next call starts by writing the '\n'.
            final int toCopy = Math.min(len - nbBytesRead, currentLine.length - indexCurrentLine);
            System.arraycopy(currentLine, indexCurrentLine, b, off + nbBytesRead, toCopy);
            indexCurrentLine += toCopy;
            nbBytesRead += toCopy;

            if (len > nbBytesRead && indexCurrentLine == currentLine.length) {
                b[off + nbBytesRead] = '\n';
                ++nbBytesRead;
                nextLine();
            }
        }
        // Returns -1 only when the stream was already at its end; reaching the end during the copy
        // returns the count so far.
        return nbBytesRead;

    }

    /**
     * Same as the ranged read with off 0 and len b.length.
     */
    @Override
    public int read(byte b[]) throws IOException {
        if (!eof && indexCurrentLine > currentLine.length) {
            nextLine();
        }
        if (eof) {
            return -1;
        }
        int nbBytesRead = 0;
        while (!eof && b.length > nbBytesRead) {
            final int toCopy = Math.min(b.length - nbBytesRead, currentLine.length - indexCurrentLine);
            System.arraycopy(currentLine, indexCurrentLine, b, nbBytesRead, toCopy);
            indexCurrentLine += toCopy;
            nbBytesRead += toCopy;

            if (b.length > nbBytesRead && indexCurrentLine == currentLine.length) {
                b[nbBytesRead] = '\n';
                ++nbBytesRead;
                nextLine();
            }
        }
        return nbBytesRead;
    }

    @Override
    public int available() throws IOException {
        // Reports the full length of the current line, not the bytes still left in it.
        return eof ? 0 : currentLine.length;
    }

    @Override
    public long skip(long n) throws IOException {
        if (!eof && indexCurrentLine > currentLine.length) {
            nextLine();
        }
        if (eof) {
            return 0;
        }
        long nbBytesSkipped = 0;
        while (!eof && n > nbBytesSkipped) {
            final long toSkip = Math.min(n - nbBytesSkipped, currentLine.length - indexCurrentLine);
            indexCurrentLine += toSkip;
            nbBytesSkipped += toSkip;

            // The '\n' counts as one skipped byte. Example: at the start of "ABC", skip(5) skips
            // ABC, counts the '\n' as the fourth byte, then moves on and skips the next line's
            // first byte.
            if (n > nbBytesSkipped && indexCurrentLine == currentLine.length) {
                ++nbBytesSkipped;
                nextLine();
            }
        }
        return nbBytesSkipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readAheadLimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark not supported");
    }

    @Override
    public void close() throws IOException {
        // Closes the current entry stream, and the ZIP file when one is open.
        currentEntryInputStream.close();
        if (zipFile != null) {
            zipFile.close();
        }
    }
}
