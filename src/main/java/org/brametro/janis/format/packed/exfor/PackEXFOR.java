/*
 * Splits an EXFOR text file into one zip entry per ENTRY, naming each entry after its accession
 * number. pack reads the file line by line. If the first line opens a TRANS or REQUEST block, that
 * line is skipped and a later ENDTRANS or ENDREQUEST line ends the copy. Each ENTRY line opens a
 * new archive entry, and every later line up to the next ENTRY is appended to it with a '\n'.
 * checkSourcesFiles does no checking for this format.
 */
package org.brametro.janis.format.packed.exfor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brametro.janis.format.Position;
import org.brametro.janis.format.packed.PackAbstract;

public class PackEXFOR extends PackAbstract
{
    public static final String PACKEXFOR_ZIP_COMMENT_MARKER = "JANIS Packed EXFOR";

    public static void main(String[] args)
    {
        mainLoop(args,"EXFOR",PackEXFOR.class);
    }

    @Override
    public void checkSourcesFiles(File[] srcFiles) throws IOException
    {
        // nothing to do
    }

    public PackEXFOR(File dstJPKFileBase)
    {
        super(dstJPKFileBase,PACKEXFOR_ZIP_COMMENT_MARKER);
    }

    @Override
    public void pack(File srcFile) throws Exception
    {
        final long zipEntriesTime = srcFile.lastModified();
        PackEXFORInputStream exforIs = null;
        try
        {
            exforIs = new PackEXFORInputStream(new FileInputStream(srcFile),new Position(srcFile));
            // Reads the first line ahead of time, because the loop below always works on a line
            // already read and reads the next one at its end.
            exforIs.readNextLine();
            boolean expectClosingSystemIdentifier = false;
            // Only the very first line is tested for a TRANS or REQUEST header, and that header
            // line is never written.
            if (exforIs.currentLineIsTRANSOrREQUEST())
            {
                exforIs.readNextLine();
                expectClosingSystemIdentifier = true;
            }
            // Stays null until the first ENTRY line, so any content line before it is an error.
            ZipOutputStream zipOutputStream = null;
            boolean expectMore = true;
            while (expectMore && !exforIs.isEOF())
            {
                final byte[] currentLine = exforIs.getCurrentLine();
                if (exforIs.currentLineIsENTRY())
                {
                    String accessionNumber = exforIs.parseENTRYAccessionNumber();
                    PackedEXFORPath packedPath = new PackedEXFORPath(accessionNumber);
                    String zipEntryName = packedPath.pathToZipEntry();
                    ZipEntry ze = new ZipEntry(zipEntryName);
                    ze.setTime(zipEntriesTime);
                    ze.setMethod(ZipEntry.DEFLATED);
                    zipOutputStream = getZipOutputStreamForNextEntry();
                    zipOutputStream.putNextEntry(ze);
                    // The ENTRY line itself is the first line of its archive entry.
                    zipOutputStream.write(currentLine);
                    zipOutputStream.write('\n');
                }
                else if (expectClosingSystemIdentifier && exforIs.currentLineIsENDTRANSOrENDREQUEST())
                {
                    // The closing identifier stops the loop and is not written; without an opening
                    // header, such a line is copied as ordinary content.
                    expectMore = false;
                }
                else if (zipOutputStream==null)
                    throw new RuntimeException("ENTRY line not met?");
                else
                {
                    zipOutputStream.write(currentLine);
                    zipOutputStream.write('\n');
                }
                exforIs.readNextLine();
            }
        }
        finally
        {
            // The stream is closed whether the loop ends normally or through an exception.
            if (exforIs!=null)
                exforIs.close();
        }
    }
}
