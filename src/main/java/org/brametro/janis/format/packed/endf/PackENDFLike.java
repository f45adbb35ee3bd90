/*
 * Copies the indexed sections of an ENDF-style text file into consecutive zip entries, shrinking
 * each 66-column line where possible. pack builds the index first, then reads the source once from
 * start to end. For each index entry it asks the subclass for the archive path and copies that
 * entry's lines with copyFromInputStream. The current line number is passed through each call so
 * that lines between sections are consumed, which requires the index entries to come in increasing
 * line order. A line whose 66 columns all fall in a 15-character alphabet of digits, '.', '+',
 * '-', 'E' and space is stored as a marker byte plus 33 bytes of 4-bit codes; any other line is
 * stored as its 66 bytes plus a newline.
 */
package org.brametro.janis.format.packed.endf;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brametro.janis.format.packed.PackAbstract;
import org.brametro.janis.format.packed.PackedPath;

public abstract class PackENDFLike extends PackAbstract
{
    /**
     * First byte of every packed line, telling a reader that 33 bytes of code pairs follow rather
     * than 66 text bytes and a newline.
     */
    public static final byte PACKED_LINE_MARKER = 1;

    /**
     * Maps each of the 15 allowed characters to a nonzero 4-bit code; every other byte maps to 0,
     * which copyFromInputStream treats as "cannot pack".
     */
    private final static byte[] PACK   = new byte[256];
    /**
     * Inverse of PACK for codes 1 to 15; index 0 stays 0 because no character packs to 0.
     */
    static final byte[] UNPACK = new byte[16];
    static
    {
        for (char ch='1'; ch<='9'; ch++)
            PACK[ch] = (byte)(ch-'0');
        PACK['0'] = (byte)10;
        PACK['.'] = (byte)11;
        PACK['+'] = (byte)12;
        PACK['-'] = (byte)13;
        PACK['E'] = (byte)14;
        PACK[' '] = (byte)15;

        for (int i=1; i<=9; i++)
            UNPACK[i] = (byte)('0'+i);
        UNPACK[10] = (byte)'0';
        UNPACK[11] = (byte)'.';
        UNPACK[12] = (byte)'+';
        UNPACK[13] = (byte)'-';
        UNPACK[14]  = (byte)'E';
        UNPACK[15] = (byte)' ';
    }

    private final boolean       gendf;

    protected PackENDFLike(File dstJPKFileBase, String zipComment, boolean _gendf)
    {
        super(dstJPKFileBase,zipComment);
        this.gendf=_gendf;
    }

    protected abstract PackedPath createPackedPathForIndexEntry(ENDFIndex.Entry indexEntry);

    @Override
    public void pack(File srcFile) throws Exception
    {
        ENDFIndex index = ENDFIndex.getENDFIndex(srcFile, gendf);
        // Buffered so that the mark/reset look-ahead after a carriage return in
        // copyFromInputStream works; the stream is only read forward across all entries.
        InputStream endfIs = new BufferedInputStream(new FileInputStream(srcFile),4096);

        int endfCurrentLine = 0;
        final long zipEntriesTime = srcFile.lastModified();
        for (ENDFIndex.Entry indexEntry : index)
        {
            PackedPath packedPath = createPackedPathForIndexEntry(indexEntry);
            String zipEntryName = packedPath.pathToZipEntry();
            ZipEntry ze = new ZipEntry(zipEntryName);
            ze.setTime(zipEntriesTime);
            ze.setMethod(ZipEntry.DEFLATED);
            ze.setSize(indexEntry.getLinesCount()*67); //unpacked line is 67 bytes
            // The output stream is requested again before each entry rather than held, leaving the
            // choice of stream to PackAbstract.
            ZipOutputStream zipOutputStream = getZipOutputStreamForNextEntry();
            zipOutputStream.putNextEntry(ze);
            // The returned line number marks where reading stopped; the next call counts its
            // skipped lines from there.
            endfCurrentLine = copyFromInputStream(zipOutputStream, endfIs, endfCurrentLine, indexEntry);
        }
        endfIs.close();
    }

    /**
     * Advances the stream from line currentLine to the entry's first line, copies the entry's
     * lines into zos, and returns the number of the line just after them. The stream cannot
     * rewind, so an entry that begins before currentLine skips nothing and is copied from the
     * current position.
     */
    private int copyFromInputStream(ZipOutputStream zos, InputStream is, int currentLine, ENDFIndex.Entry entry) throws IOException
    {
        //skip lines
        while (currentLine < entry.getLineBegin())
        {
            boolean eol = false;
            while (!eol)
            {
                switch (is.read())
                {
                case '\n': //Unix (\n)
                case -1: //is.read() returns -1 on EOF
                    eol = true;
                    break;
                // A '\r' ends the line; mark(1) and reset peek at the next byte so that a
                // following '\n' is consumed as part of the same break, while after a lone '\r'
                // that byte is left for the next line.
                case '\r': //Windows (\r\n) or old Mac (\r)
                      eol = true;
                      is.mark(1);
                      if (is.read()!='\n')
                          is.reset();
                      break;
                }
            }
            currentLine++;
        }

        for (int i=0; i<entry.getLinesCount(); i++)
        {
            // Only the first 66 columns are kept; any bytes past column 66 are read and dropped.
            final byte[] buffer = new byte[66];
            short iBuffer = 0;
            boolean eol = false;
            while (!eol)
            {
                int b;
                switch ((b=is.read()))
                {
                case '\n': //Unix (\n)
                case -1: //is.read() returns -1 on EOF
                    eol = true;
                    break;
                case '\r': //Windows (\r\n) or old Mac (\r)
                      eol = true;
                      is.mark(1);
                      if (is.read()!='\n')
                          is.reset();
                      break;
                default:
                    if (iBuffer<66)
                        buffer[iBuffer++] = (byte)b;
                    break;
                }
            }
            currentLine++;
            // A line shorter than 66 columns, including an empty read at end of file, aborts
            // packing.
            if (iBuffer!=66)
                throw new IllegalStateException("ENDF line too short? (line #"+(currentLine+1)+")");
            //try to pack this line
            boolean pack = true;
            for (int j=0; j<buffer.length; j++)
            {
                // Java bytes are signed, so bytes 128 to 255 read as negative; the <0 test rejects
                // them before they could be used as an index into PACK.
                if (buffer[j]<0 || (PACK[buffer[j]]==0))
                {
                    pack = false;
                    break;
                }
            }
            if (pack)
            {
                final byte[] buffer2 = new byte[33];
                for (int j=0; j<33; j++)
                    buffer2[j] = (byte)((PACK[buffer[j*2]]<<4) ^ PACK[buffer[j*2+1]]);
                // A packed line takes 34 bytes, against 67 for a raw one.
                zos.write(PACKED_LINE_MARKER);
                zos.write(buffer2, 0, 33);
            }
            else
            {
                // A raw line is written with a Unix newline whatever the source line ending was.
                zos.write(buffer,0,66);
                zos.write('\n');
            }
        }
        return currentLine;
    }
}
