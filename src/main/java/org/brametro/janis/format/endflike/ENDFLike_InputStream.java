package org.brametro.janis.format.endflike;

import java.io.IOException;
import java.io.InputStream;

import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.filters.ENDF_InputStream;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.packed.PackedFormatInputStream;

/**
 * ENDF record reader for ENDF-like formats, whose filters do not know in advance which section
 * comes next: it can peek at the identifiers of the next line.
 */
public class ENDFLike_InputStream extends ENDF_InputStream {

    /**
     * Value of lookAtNextLine for a MEND record (MAT, MF and MT all 0).
     */
    public static final int NEXT_LINE_MEND = -1;

    /**
     * Value of lookAtNextLine for a FEND record (MF and MT 0, MAT not 0).
     */
    public static final int NEXT_LINE_FEND = -2;

    /**
     * Fixed columns of an ENDF line: 66 data characters, then MAT, MF and MT in columns 67-70,
     * 71-72 and 73-75 (zero-based offsets 66, 70, 72).
     */
    private static final int OFFSET_MAT = 66;
    private static final int LENGTH_MAT = 4;
    private static final int OFFSET_MF = 70;
    private static final int LENGTH_MF = 2;
    private static final int OFFSET_MT = 72;
    private static final int LENGTH_MT = 3;

    /**
     * Big enough for one line, whatever its end of line.
     */
    private static final int MARK_LIMIT = 1000;

    public ENDFLike_InputStream(InputStream inputStream, Position position) {
        super(inputStream, position);
    }

    public ENDFLike_InputStream(PackedFormatInputStream packedInputStream) {
        super(packedInputStream);
    }

    /**
     * Reads the identifiers of the next line without consuming it. Must be called between records
     * (at the beginning of a line).
     * 
     * @return {@link #NEXT_LINE_MEND} (-1) for a MEND record (MAT, MF and MT 0),
     *         {@link #NEXT_LINE_FEND} (-2) for a FEND record (MF and MT 0), otherwise MF*1000+MT,
     *         e.g. 33102 for MF 33 and MT 102 (and 33000 for a SEND record of MF 33)
     * @throws ENDF_UnexpectedEOFException at end of file
     * @throws ENDF_Exception if the line has no valid MAT, MF and MT
     */
    public int lookAtNextLine() throws IOException, ENDF_Exception {
        // Reset runs in a finally block, so the line stays unread even when the read throws. Every
        // check below sees the stream back at the start of the line.
        mark(MARK_LIMIT);
        final byte[] line;
        try {
            line = readBytesLine();
        } finally {
            reset();
        }
        if (line == null) {
            throw new ENDF_UnexpectedEOFException("Unexpected end of file at " + getCurrentPosition());
        }
        // A line shorter than 75 bytes cannot hold the whole MT field.
        if (line.length < OFFSET_MT + LENGTH_MT) {
            throw new ENDF_Exception("MAT or MF or MT missing", "At line " + getLineNumber() + ".");
        }
        final int MAT = parseIdentifier(line, OFFSET_MAT, LENGTH_MAT, "MAT");
        final int MF = parseIdentifier(line, OFFSET_MF, LENGTH_MF, "MF");
        final int MT = parseIdentifier(line, OFFSET_MT, LENGTH_MT, "MT");
        if (MF == 0 && MT == 0) {
            return (MAT == 0) ? NEXT_LINE_MEND : NEXT_LINE_FEND;
        }
        // MT has at most three digits, so the result splits back with / 1000 and % 1000: 33102
        // gives MF 33 and MT 102.
        return MF * 1000 + MT;
    }

    /**
     * A blank field gives 0; an optional sign then digits, blanks ignored.
     */
    private int parseIdentifier(byte[] line, int offset, int length, String name) throws ENDF_Exception {
        int value = 0;
        int sign = 1;
        boolean digitMet = false;
        for (int i = offset; i < offset + length; i++) {
            final byte b = line[i];
            // Blanks are skipped anywhere in the field, so " 1 2" reads as 12.
            if (b == ' ') {
                continue;
            }
            // A minus is taken once and only before any digit. A second minus, or any sign after a
            // digit, reaches the error branch.
            if (b == '-' && !digitMet && sign == 1) {
                sign = -1;
            } else if (b == '+' && !digitMet) {
                continue;
            } else if (b >= '0' && b <= '9') {
                value = value * 10 + (b - '0');
                digitMet = true;
            } else {
                throw new ENDF_Exception(name + " corrupted", "At line " + getLineNumber() + ".");
            }
        }
        return sign * value;
    }
}
