/*
 * Splits an ENDF stream into fixed columns. Each line holds six 11-character data fields (66
 * columns), followed by MAT in 4 columns, MF in 2 and MT in 3. Reads move a cursor along the line
 * held in currentLine. prepareBuffer loads a line when none is held and checks that the field
 * fits. advanceBuffer then moves the cursor and, once column 66 is reached, parses MAT, MF and MT
 * into lastMAT, lastMF and lastMT and drops the line. readTPID looks at the first line on its own
 * to decide whether it is a tape identification line or already data.
 */
package org.brametro.janis.format.endf.filters;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.packed.PackedFormatInputStream;

public class ENDF_RawInputStream
    extends FormatInputStream
{
    private static final int UTIL_LINE_SIZE = 66;

    private final static int FIELD_LENGTH_MAT = 4;

    private final static int FIELD_LENGTH_MF = 2;

    private final static int FIELD_LENGTH_MT = 3;

    private final static int FIELD_LENGTH = 11;

    /**
     * The line being read. null means the next read must fetch a new line.
     */
    private byte[] currentLine = null;

    /**
     * The column where the next field starts in currentLine.
     */
    private int currentIndexOnLine = -1;

    /**
     * Identifiers of the last completed line. They change only once all 66 data columns of a line
     * have been read.
     */
    private int lastMAT;

    private int lastMF;

    private int lastMT;


    public ENDF_RawInputStream(InputStream inputStream, Position position) {
        super(inputStream, position);
        currentLine = null;
        currentIndexOnLine = -1;

    }

    public ENDF_RawInputStream(PackedFormatInputStream packedInputStream) {
        super(packedInputStream);
        currentLine = null;
        currentIndexOnLine = -1;
    }

    public int getLastMAT()
        throws ENDF_Exception
    {
        return lastMAT;
    }

    public int getLastMF() {
        return lastMF;
    }

    public int getLastMT() {
        return lastMT;
    }

    /**
     * Leading blanks are skipped, and an all-blank field gives 0. Digits run until the first
     * blank, and whatever follows it is ignored. For "    -42    ", the four blanks are skipped,
     * the sign is −1, and the digits 4 and 2 give −42. A field with only a sign has no digits and
     * is rejected.
     */
    private int parseInt(byte[] bytes,
                         int fieldOffset,
                         int fieldLength) {
        int i;
        for (i = 0; i < fieldLength && bytes[fieldOffset + i] == ' '; i++) {
        }
        if (i >= fieldLength) {
            return 0;
        }
        int sign = 1;
        char c = (char) (bytes[fieldOffset + i]);
        if (c == '-') {
            sign = -1;
            i++;
        } else if (c == '+') {
            sign = 1;
            i++;
        }
        int val = 0;
        int digit = -1;
        byte b;
        for (; i < fieldLength; i++) {
            b = bytes[fieldOffset + i];
            if (b == ' ') {
                break;
            }
            digit = b - '0';
            if (digit < 0 || digit > 9) {
                throw new NumberFormatException("bad character : " + b + "<" + ((char) b) + ">");
            }
            val *= 10;
            val += digit;
        }
        if (digit < 0) {
            throw new NumberFormatException("no digits found");
        }
        return sign * val;
    }


    public void readBlank()
        throws IOException, ENDF_Exception
    {
        // Skips one 11-column field without looking at its content.
        prepareBuffer(FIELD_LENGTH);
        advanceBuffer(FIELD_LENGTH);
    }


    public String readENDFLine()
        throws IOException, ENDF_Exception
    {
        // Meant to be called at the start of a line. It returns the full 66-column data part, and
        // advanceBuffer then parses the identifiers that follow it.
        prepareBuffer(UTIL_LINE_SIZE);
        final String r = new String(currentLine, currentIndexOnLine, UTIL_LINE_SIZE);
        advanceBuffer(UTIL_LINE_SIZE);
        return r;
    }

    public double readFloat()
        throws IOException, ENDF_Exception
    {
        // The field is parsed exactly first, then rounded to the nearest double.
        return readBigDecimal().doubleValue();
    }

    public BigDecimal readBigDecimal()
        throws IOException, ENDF_Exception
    {
        try {
            prepareBuffer(FIELD_LENGTH);
            final BigDecimal r = E11dot03.parseAsBigDecimal(currentLine, currentIndexOnLine, FIELD_LENGTH);
            advanceBuffer(FIELD_LENGTH);
            return r;
        } catch (NumberFormatException e) {
            throw new ENDF_Exception("ENDF_InputStream - float expected but not found or overflow",
                "At line " + (getLineNumber() - 1));
        }
    }


    public int readInt()
        throws IOException, ENDF_Exception
    {
        try {
            prepareBuffer(FIELD_LENGTH);
            final int r = parseInt(currentLine, currentIndexOnLine, FIELD_LENGTH);
            advanceBuffer(FIELD_LENGTH);
            return r;
        } catch (NumberFormatException e) {
            throw new ENDF_Exception("ENDF_InputStream - Integer expected but not found",
                "At line " + (getLineNumber() - 1) + (e.getMessage() != null ? "(" + e.getMessage() + ")" : "") + ".");
        }
    }


    private void prepareBuffer(int fieldSize)
        throws IOException, ENDF_Exception
    {
        if (currentLine == null) {
            currentLine = super.readBytesLine();
            currentIndexOnLine = 0;
            if (currentLine == null) {
                throw new ENDF_UnexpectedEOFException("Unexpected end of file at " + getCurrentPosition());
            }
        }
        // The line must have at least one byte beyond the field. A line that stops right after
        // column 66 therefore fails its last field as too short.
        if (currentIndexOnLine + fieldSize >= currentLine.length) {
            throw new ENDF_UnexpectedEOFException("Line " + (getLineNumber() - 1) + " too short : expect " + fieldSize);
        }
        return;
    }

    private void advanceBuffer(int bufferSize)
        throws ENDF_Exception
    {
        // Below column 66 the cursor just moves on.
        currentIndexOnLine += bufferSize;
        if (currentIndexOnLine < UTIL_LINE_SIZE) {
            return;
        }
        // End of the data part: read the MAT, MF and MT identifiers of the line
        try {
            // MAT, MF and MT are read in turn from columns 66, 70 and 72, and each failure names
            // its own identifier.
            try {
                lastMAT = parseInt(currentLine, currentIndexOnLine, FIELD_LENGTH_MAT);
                currentIndexOnLine += FIELD_LENGTH_MAT;
            } catch (NumberFormatException e) {
                throw new ENDF_Exception("MAT corrupted", "At line " + (getLineNumber() - 1) + ".");
            }
            try {
                lastMF = parseInt(currentLine, currentIndexOnLine, FIELD_LENGTH_MF);
                currentIndexOnLine += FIELD_LENGTH_MF;
            } catch (NumberFormatException e) {
                throw new ENDF_Exception("MF corrupted", "At line " + (getLineNumber() - 1) + ".");
            }
            try {
                lastMT = parseInt(currentLine, currentIndexOnLine, FIELD_LENGTH_MT);
                currentIndexOnLine += FIELD_LENGTH_MT;
            } catch (NumberFormatException e) {
                throw new ENDF_Exception("MT corrupted", "At line " + (getLineNumber() - 1) + ".");
            }
            // Dropping the line makes the next read fetch a new one. Anything after MT is ignored.
            currentLine = null;
            currentIndexOnLine = 0;
        } catch (IndexOutOfBoundsException e) {
            throw new ENDF_Exception("MAT or MF or MT missing", "At line " + (getLineNumber() - 1) + ".");
        }
    }

    public static final int TPID_CANT_DETERMINE = 1;

    public static final int TPID_PRESENT = 2;

    public static final int TPID_MISSING = 3;

    /**
     * Marks the stream and reads the first line straight from the parent stream, without touching
     * currentLine. It then tests whether that line looks like an MF 1, MT 451 data line with
     * positive C1 and C2. Only in that case is the stream reset, so the line is read again as
     * data. In every other case, including any parse error, the line stays consumed as a TPID
     * line. Without mark support, nothing is read.
     */
    public int readTPID()
        throws ENDF_UnexpectedEOFException, IOException
    {
        if (!(super.markSupported())) {
            return TPID_CANT_DETERMINE;
        }
        super.mark(500);
        final byte[] firstLine = super.readBytesLine();
        if (firstLine == null) {
            throw new ENDF_UnexpectedEOFException("Empty file");
        }
        // Fewer than 75 bytes cannot hold MT, which ends at column 75.
        if (firstLine.length < 75) {
            return TPID_PRESENT;
        }
        try {
            BigDecimal C1 = E11dot03.parseAsBigDecimal(firstLine, 0, FIELD_LENGTH);
            BigDecimal C2 = E11dot03.parseAsBigDecimal(firstLine, FIELD_LENGTH, FIELD_LENGTH);
            // These fields are parsed only to confirm the line has the HEAD layout. Their values
            // are not used.
            parseInt(firstLine, 2*FIELD_LENGTH, FIELD_LENGTH);
            parseInt(firstLine, 3*FIELD_LENGTH, FIELD_LENGTH);
            parseInt(firstLine, 4*FIELD_LENGTH, FIELD_LENGTH);
            parseInt(firstLine, 5*FIELD_LENGTH, FIELD_LENGTH);
            parseInt(firstLine, 6*FIELD_LENGTH, FIELD_LENGTH_MAT);
            int MF = parseInt(firstLine, 70, FIELD_LENGTH_MF);
            int MT = parseInt(firstLine, 72, FIELD_LENGTH_MT);
            if (C1.signum() <= 0 ){
                return TPID_PRESENT;
            }
            if (C2.signum() <= 0) {
                return TPID_PRESENT;
            }
            if (MF != 1) {
                return TPID_PRESENT;
            }
            if (MT != 451) {
                return TPID_PRESENT;
            }
            // The first line is already a data line: rewind to it
            super.reset();
            return TPID_MISSING;
        }
        catch (Throwable t){
            return TPID_PRESENT;
        }
    }

    /**
     * Clears the held line and the identifiers, so the next read starts on a fresh line with MAT,
     * MF and MT all 0.
     */
    public void resetENDF() {
        currentLine = null;
        currentIndexOnLine = 0;
        lastMAT = 0;
        lastMF = 0;
        lastMT = 0;
    }

}
