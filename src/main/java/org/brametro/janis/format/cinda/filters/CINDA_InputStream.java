package org.brametro.janis.format.cinda.filters;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.cinda.CINDA_Exception;

/**
 * Utilities for reading (character) input streams. The line read by
 * {@link #readNextLine()} is kept as the current line, hence most methods of
 * this class work on this line.
 *
 */
public class CINDA_InputStream extends FormatInputStream {

    /**
     * Length of the prolog line, which starts with "CINDA".
     */
    public static final int CINDA_PROLOG_LINE_LENGTH = 36;

    /**
     * A CINDA line must be at least 136 characters long.
     */
    public static final int MIN_LINE_LENGTH = 136;

    /**
     * Offset of the character ";" that starts the additional infos.
     */
    public static final int ADDITIONAL_INFO_OFFSET = 139;

    /**
     * Start offset of current line. Computed as [{@link FormatInputStream#getOffset()}],
     * before reading the current line.
     */
    private long currentLineBeginOffset;

    /**
     * Contents of current line.
     */
    private byte[] currentLine;

    /**
     * Reads the first line right away, so the current line (or EOF) is available as soon as the
     * stream is constructed.
     */
    public CINDA_InputStream(InputStream is, Position currentPosition) throws IOException {
        super(is, currentPosition);
        readNextLine();
    }

    /**
     * The offset is captured before the read so that it marks where the current line starts, not
     * where the next one starts. After the last line the current line becomes null, which is what
     * isEOF tests.
     */
    public void readNextLine() throws IOException {
        currentLineBeginOffset = super.getOffset();
        currentLine = super.readBytesLine();
    }

    @Override
    public Position getCurrentPosition() {
        // The underlying stream has already consumed the current line. Its line number is
        // therefore one ahead, and its offset points past the line being parsed. Both are moved
        // back to the start of the current line.
        Position result = super.getCurrentPosition();
        result.setLineNumber(result.getLineNumber() - 1);
        result.setOffset(currentLineBeginOffset);
        return result;
    }

    public boolean isEOF() {
        return currentLine == null;
    }

    /**
     * A zero-length line counts as empty. Only ' ' is treated as blank, so a tab makes the line
     * non-empty. Requires a current line, i.e. not at EOF.
     */
    public boolean isEmptyLine() {
        for (int i = 0; i < currentLine.length; i++) {
            if (currentLine[i] != ' ')
                return false;
        }
        return true;
    }

    /**
     * Reads byte 0, so call isEmptyLine first: a zero-length line passes that check and would fail
     * here.
     */
    public boolean isCommentLine() {
        return currentLine[0] == '#';
    }

    public boolean isCindaPrologLine() {
        // DO NOT TRIM --> EXACT MATCH REQUIRED
        return currentLine.length == CINDA_PROLOG_LINE_LENGTH
                && currentLine[0] == 'C'
                && currentLine[1] == 'I'
                && currentLine[2] == 'N'
                && currentLine[3] == 'D'
                && currentLine[4] == 'A';
    }

    /**
     * Returns the internal array itself, so callers must not modify it.
     */
    public byte[] getCurrentLine() {
        return currentLine;
    }

    /**
     * Extracts an Integer from the specified byte array. Parsing stops at the first blank
     * after the digits.
     * 
     * @param bytes Bytes from which to extract the integer.
     * @param fieldOffset Position in [bytes] to parse.
     * @param fieldLength Length of [bytes] area to parse.
     * @param allowSign Whether a sign is allowed.
     * @param allowBlanks Whether to ignore leading spaces (an all blank field gives 0).
     * @return Parsed integer.
     */
    protected int parseInt(byte[] bytes, final int fieldOffset, final int fieldLength, final boolean allowSign, final boolean allowBlanks) {
        int i = 0;
        if (allowBlanks) {
            while (i < fieldLength && bytes[fieldOffset + i] == ' ') {
                i++;
            }
            // All blank field
            if (i >= fieldLength)
                return 0;
        }
        int sign = 1;
        if (allowSign) {
            // Without allowBlanks, i is still 0 here. With allowBlanks, the all-blank return above
            // guarantees i is inside the field.
            final char c = (char) bytes[fieldOffset + i];
            if (c == '-') {
                sign = -1;
                i++;
            }
            else if (c == '+') {
                sign = 1;
                i++;
            }
        }
        int val = 0;
        // -1 marks "no digit seen yet". A lone sign, or a field starting with a blank when blanks
        // are not allowed, ends with "no digits found".
        int digit = -1;
        while (i < fieldLength) {
            final byte b = bytes[fieldOffset + i];
            // Everything after the first blank is ignored. Example: "12 3" in a 4-byte field
            // yields 12.
            if (b == ' ') {
                break;
            }
            digit = b - (byte) '0';
            if (digit < 0 || digit > 9) {
                throw new NumberFormatException("bad digit : " + b + "<" + (char) b + ">");
            }
            val *= 10;
            val += digit;
            i++;
        }
        // No digits at all ?
        if (digit < 0) {
            throw new NumberFormatException("no digits found");
        }
        return sign * val;
    }

    /**
     * Extracts a Date from the specified byte array.
     * 
     * <p>
     * <b>Note:</b> Date is in the form "yyyyMMdd" or "yyyyMM". In the latter
     * case, the returned date will be set to the first day of the month.<br>
     * </p>
     * 
     * @param bytes Bytes from which to extract the date.
     * @param fieldOffset Position in [bytes] to parse.
     * @param fieldLength Length of [bytes] area to parse.
     * @return Parsed date, or null if the field is blank.
     * @throws CINDA_Exception if the date has neither 6 nor 8 digits.
     */
    protected Date parseDate(byte[] bytes, final int fieldOffset, final int fieldLength) throws CINDA_Exception {
        int i = 0;
        // Skip Blanks
        while (i < fieldLength && bytes[fieldOffset + i] == ' ') {
            i++;
        }
        // All blank field
        if (i >= fieldLength)
            return null;

        final int[] digits = { 0, 0, 0, 0, 0, 0, 0, 0 };
        int iDigit = 0;
        // At most 8 digits are taken. Bytes after the eighth digit are not examined.
        while (i < fieldLength && iDigit < 8) {
            final byte b = bytes[fieldOffset + i];
            if (b == ' ') {
                // Blanks at the end are allowed 
                break;
            }
            else {
                final int digit = b - (byte) '0';
                if (digit < 0 || digit > 9) {
                    throw new NumberFormatException("bad digit : " + b + "<" + (char) b + ">");
                }
                digits[iDigit++] = digit;
                i++;
            }
        }
        int year = 0;
        int month = 0;
        int day = 0;
        // The first four digits form the year, the next two the month. The last two form the day,
        // or the day is 1 when only six digits are present.
        if (iDigit == 6) {
            year = digits[0] * 1000 + digits[1] * 100 + digits[2] * 10 + digits[3];
            month = digits[4] * 10 + digits[5];
            day = 1;
        }
        else if (iDigit == 8) {
            year = digits[0] * 1000 + digits[1] * 100 + digits[2] * 10 + digits[3];
            month = digits[4] * 10 + digits[5];
            day = digits[6] * 10 + digits[7];
        }
        else
            throw new CINDA_Exception("Invalid date", "Column " + fieldOffset);

        final Calendar cal = GregorianCalendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight in the default time zone.
        // Calendar months are 0-based, hence month - 1. The calendar is lenient, so an
        // out-of-range month or day rolls over instead of failing.
        cal.clear();
        cal.set(year, month - 1, day);

        return cal.getTime();
    }

    /**
     * Parses part of the given line
     * 
     * @param bytes Line to parse
     * @param fieldBegin First column including
     * @param fieldEnd Last column including
     * @param allowShorterLine Whether to allow the line to be shorter than end column.
     * @param trimmed Whether to strip leading and trailing blanks (requires allowShorterLine).
     * @return The field contents
     * @throws CINDA_Exception if the line is too short
     */
    protected String parseString(final byte[] bytes, final int fieldBegin, final int fieldEnd, final boolean allowShorterLine, final boolean trimmed) throws CINDA_Exception {

        // Offsets are 0-based and fieldEnd is inclusive. Example: fieldBegin 4 and fieldEnd 6 read
        // three bytes.
        if (trimmed && !allowShorterLine) {
            throw new IllegalArgumentException("trimmed is true but allowShorterLine is false");
        }
        if (fieldBegin >= bytes.length && !allowShorterLine) {
            throw new CINDA_Exception("Line too short", "Trying to read from column " + fieldBegin + " to column " + fieldEnd);
        }

        int iBegin;
        int iEnd;
        if (trimmed) {
            /* Skip Blanks at beginning */
            iBegin = fieldBegin;
            // iBegin never passes fieldEnd. For an all-blank field, iEnd then drops to iBegin - 1,
            // giving an empty string. Example: " AB  " over 0..4 gives iBegin 1, iEnd 2, "AB".
            while (iBegin < bytes.length && iBegin < fieldEnd && bytes[iBegin] == ' ') {
                iBegin++;
            }
            /* Skip Blanks at end */
            iEnd = Math.min(bytes.length - 1, fieldEnd);
            while (iEnd >= iBegin && bytes[iEnd] == ' ') {
                iEnd--;
            }
        }
        else {
            iBegin = fieldBegin;
            if (allowShorterLine) {
                iEnd = Math.min(bytes.length - 1, fieldEnd);
            }
            else {
                iEnd = fieldEnd;
            }
        }
        // Only reachable when shorter lines are not allowed and the line ends before fieldEnd.
        if (iEnd >= bytes.length) {
            throw new CINDA_Exception("Line too short", "Trying to read from column " + fieldBegin + " to column " + fieldEnd);
        }
        if (iEnd < iBegin) {
            return "";
        }
        // Bytes are decoded with the platform default charset.
        return new String(bytes, iBegin, iEnd - iBegin + 1);
    }
}
