/*
 * Packs EXFOR source files into ZIP output, with one ZIP entry per ENTRY record, named from its
 * accession number. pack reads the source line by line through PackEXFORInputStream. Each ENTRY
 * line opens a new entry, and every line after it is copied into that entry with a '\n' appended.
 * If the first line is a file-level opening system identifier, it is skipped, and the matching
 * closing identifier then stops the copy without being written.
 */
package org.brametro.janis.format.packed.exfor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brametro.janis.format.Position;
import org.brametro.janis.format.packed.PackAbstract;

public class PackEXFOR extends PackAbstract {

    public final static String PACKEXFOR_ZIP_COMMENT_MARKER = "JANIS Packed EXFOR";

    public static void main(String[] args) {
        mainLoop(args, "EXFOR", PackEXFOR.class);
    }


    @Override
    public void checkSourcesFiles(File[] srcFiles) throws IOException {
        // nothing to check
    }



    public PackEXFOR(File dstJPKFileBase) {
        super(dstJPKFileBase, PACKEXFOR_ZIP_COMMENT_MARKER);

    }

    @Override
    public void pack(File srcFile) throws Exception {
        final long zipEntriesTime = srcFile.lastModified();
        try (PackEXFORInputStream exforIs = new PackEXFORInputStream(new FileInputStream(srcFile), new Position(srcFile))) {

            // Primes the first line: the loop always works on the line already read and reads the
            // next one at its end.
            exforIs.internalReadNextLine();
            boolean remotedSystemIdentifier = false;
            if (exforIs.currentLineIsFileLevelOpeningSystemIdentifier()) {
                exforIs.internalReadNextLine(); // skip SYSTEM identifier
                remotedSystemIdentifier = true; // do not copy closing identifier
            }

            ZipOutputStream zipOutputStream = null;
            for (boolean expectMore = true; expectMore && !exforIs.isEOF(); ) {
                byte[] currentLine = exforIs.internalGetCurrentLine();

                if (exforIs.currentLineIsENTRY()) {
                    final String accessionNumber = exforIs.parseENTRYAccessionNumber();
                    final PackedEXFORPath packedPath = new PackedEXFORPath(accessionNumber);
                    final String zipEntryName = packedPath.pathToZipEntry();

                    final ZipEntry ze = new ZipEntry(zipEntryName);
                    ze.setTime(zipEntriesTime);
                    ze.setMethod(ZipEntry.DEFLATED);
                    // The output stream is requested again for every ENTRY, so all later lines go
                    // to the stream returned for the latest entry; every entry carries the source
                    // file's modification time.
                    zipOutputStream = getZipOutputStreamForNextEntry();
                    zipOutputStream.putNextEntry(ze);
                    zipOutputStream.write(currentLine);
                    zipOutputStream.write('\n');
                } else if (remotedSystemIdentifier && exforIs.currentLineIsFileLevelClosingSystemIdentifier()) {
                    expectMore = false;
                } else {
                    // A line before the first ENTRY, other than a skipped opening identifier, has
                    // no entry to go into, so packing aborts.
                    if (zipOutputStream == null) {
                        throw new RuntimeException("ENTRY line not met?");
                    }
                    zipOutputStream.write(currentLine);
                    zipOutputStream.write('\n');
                }

                exforIs.internalReadNextLine();
            }
        }
    }

}
