/*
 * Extends the raw EXFOR line reader with the line tests PackEXFOR needs: whether the current line
 * opens or closes a file-level system identifier, whether it starts an ENTRY, and what the ENTRY's
 * accession number is.
 */
package org.brametro.janis.format.packed.exfor;

import java.io.IOException;
import java.io.InputStream;

import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.filters.EXFOR_RawInputStream;

public class PackEXFORInputStream extends EXFOR_RawInputStream {
    public PackEXFORInputStream(InputStream inputStream, Position position) {
        super(inputStream, position);
    }

    /**
     * Returns the reader's own buffer reference, not a copy, so its content belongs to whatever
     * line was read last.
     */
    byte[] internalGetCurrentLine() {
        return currentLine;
    }

    void internalReadNextLine() throws IOException {
        readNextLine();
    }

    /**
     * True when the line starts with any of the four opening identifiers; the closing test below
     * checks the four matching end identifiers.
     */
    public boolean currentLineIsFileLevelOpeningSystemIdentifier() throws EXFOR_Exception {
        return currentLineStartsWithSystemIdentifier(BYTES_TRANS, false)
                || currentLineStartsWithSystemIdentifier(BYTES_REQUEST, false)
                || currentLineStartsWithSystemIdentifier(BYTES_LIB, false)
                || currentLineStartsWithSystemIdentifier(BYTES_MASTER, false);
    }

    public boolean currentLineIsFileLevelClosingSystemIdentifier() throws EXFOR_Exception {
        return currentLineStartsWithSystemIdentifier(BYTES_ENDTRANS, false)
                || currentLineStartsWithSystemIdentifier(BYTES_ENDREQUEST, false)
                || currentLineStartsWithSystemIdentifier(BYTES_ENDLIB, false)
                || currentLineStartsWithSystemIdentifier(BYTES_ENDMASTER, false);
    }

    public boolean currentLineIsENTRY() throws EXFOR_Exception {
        return currentLineStartsWithSystemIdentifier(BYTES_ENTRY, true);
    }

    public String parseENTRYAccessionNumber() throws EXFOR_Exception {
        // The accession number is parsed from the current line starting at offset 17.
        return parseAccessionNumber(currentLine, 17, false);
    }
}
