/*
 * Extends the raw EXFOR line reader so the packer can hold a whole line as bytes and test which
 * system identifier starts it. readNextLine records the offset where the line begins and then
 * reads it. Each test, and getCurrentLine, acts on the last line read.
 */
package org.brametro.janis.format.packed.exfor;

import java.io.IOException;
import java.io.InputStream;

import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.filters.EXFOR_RawInputStream;

public class PackEXFORInputStream extends EXFOR_RawInputStream
{

    public PackEXFORInputStream(InputStream inputStream, Position position)
    {
        super(inputStream,position);
    }

    public byte[] getCurrentLine()
    {
        return currentLine;
    }

    @Override
    public void readNextLine() throws IOException
    {
        // The offset is taken before the read so that it points at the start of the line, not past
        // its end.
        currentLineBeginOffset = super.getOffset();
        currentLine = super.readBytesLine();
    }

    public boolean currentLineIsTRANSOrREQUEST() throws EXFOR_Exception
    {
        return  currentLineStartsWithSystemIdentifier(BYTES_TRANS, false) ||
                currentLineStartsWithSystemIdentifier(BYTES_REQUEST, false);
    }

    public boolean currentLineIsENDTRANSOrENDREQUEST() throws EXFOR_Exception
    {
        return  currentLineStartsWithSystemIdentifier(BYTES_ENDTRANS, false) ||
                currentLineStartsWithSystemIdentifier(BYTES_ENDREQUEST, false);
    }

    public boolean currentLineIsENTRY() throws EXFOR_Exception
    {
        // Unlike the TRANS and REQUEST tests, the ENTRY test passes true as the second argument.
        return currentLineStartsWithSystemIdentifier(BYTES_ENTRY, true);
    }

    public String  parseENTRYAccessionNumber() throws EXFOR_Exception
    {
        return parseAccessionNumber(currentLine, 17, false);
    }
}
