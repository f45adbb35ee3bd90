package org.brametro.janis.format.exfor.filters;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.records.EXFOR_RecordIdentifier;
import org.brametro.janis.format.packed.PackedFormatInputStream;

/**
 * Line level reading of an EXFOR file: the line read by {@link #readNextLine()} is kept as the
 * current line, and the helpers below decode its fixed columns. Offsets are 0-based, so column 12
 * of the EXFOR manual is offset 11.
 */
public class EXFOR_RawInputStream extends FormatInputStream
{
    /**
     * EXFOR files are plain ASCII; ISO-8859-1 keeps one character per byte, so offsets stay column
     * numbers.
     */
    protected static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * Compared byte by byte against the start of the current line by
     * currentLineStartsWithSystemIdentifier.
     */
    public static final byte[] BYTES_TRANS = "TRANS".getBytes(CHARSET);
    public static final byte[] BYTES_ENDTRANS = "ENDTRANS".getBytes(CHARSET);
    public static final byte[] BYTES_ENTRY = "ENTRY".getBytes(CHARSET);
    public static final byte[] BYTES_ENDENTRY = "ENDENTRY".getBytes(CHARSET);
    public static final byte[] BYTES_SUBENT = "SUBENT".getBytes(CHARSET);
    public static final byte[] BYTES_ENDSUBENT = "ENDSUBENT".getBytes(CHARSET);
    public static final byte[] BYTES_NOSUBENT = "NOSUBENT".getBytes(CHARSET);
    public static final byte[] BYTES_BIB = "BIB".getBytes(CHARSET);
    public static final byte[] BYTES_ENDBIB = "ENDBIB".getBytes(CHARSET);
    public static final byte[] BYTES_NOBIB = "NOBIB".getBytes(CHARSET);
    public static final byte[] BYTES_COMMON = "COMMON".getBytes(CHARSET);
    public static final byte[] BYTES_ENDCOMMON = "ENDCOMMON".getBytes(CHARSET);
    public static final byte[] BYTES_NOCOMMON = "NOCOMMON".getBytes(CHARSET);
    public static final byte[] BYTES_DATA = "DATA".getBytes(CHARSET);
    public static final byte[] BYTES_ENDDATA = "ENDDATA".getBytes(CHARSET);
    public static final byte[] BYTES_NODATA = "NODATA".getBytes(CHARSET);
    public static final byte[] BYTES_REQUEST = "REQUEST".getBytes(CHARSET);
    public static final byte[] BYTES_ENDREQUEST = "ENDREQUEST".getBytes(CHARSET);
    public static final byte[] BYTES_LIB = "LIB".getBytes(CHARSET);
    public static final byte[] BYTES_ENDLIB = "ENDLIB".getBytes(CHARSET);
    public static final byte[] BYTES_MASTER = "MASTER".getBytes(CHARSET);
    public static final byte[] BYTES_ENDMASTER = "ENDMASTER".getBytes(CHARSET);

    /**
     * Justification of an integer field: any, left (no blank before the digits) or right (no
     * blank after the digits).
     */
    public static final int JUSTIFY_ANY = 0;
    public static final int JUSTIFY_LEFT = 1;
    public static final int JUSTIFY_RIGHT = 2;

    /**
     * Offset of the record identification (columns 67-79).
     */
    private static final int RECID_LENGTH = 13;

    /**
     * Contents of the current line, <code>null</code> at end of file.
     */
    protected byte[] currentLine;

    /**
     * Offset of the first byte of the current line.
     */
    protected long currentLineBeginOffset;

    /**
     * No line is read here: subclasses read the first one when they need it at once.
     */
    public EXFOR_RawInputStream(InputStream inputStream, Position position)
    {
        // No line is current until readNextLine is called, so isEOF returns true until then.
        super(inputStream, position);
        currentLine = null;
        currentLineBeginOffset = 0;
    }

    public EXFOR_RawInputStream(PackedFormatInputStream packedInputStream)
    {
        super(packedInputStream);
        currentLine = null;
        currentLineBeginOffset = 0;
    }

    /**
     * The offset is taken before the read, so it marks the start of the line that becomes
     * current.
     */
    public void readNextLine() throws IOException
    {
        // The offset is read before the line is consumed.
        currentLineBeginOffset = super.getOffset();
        currentLine = super.readBytesLine();
    }

    public boolean isEOF()
    {
        // readBytesLine gives null at end of file, which is kept as the current line.
        return currentLine == null;
    }

    /**
     * The underlying stream has consumed the current line already: its line number and offset are
     * moved back to the start of the current line. At end of file the stream position is
     * returned as is.
     */
    @Override
    public Position getCurrentPosition()
    {
        Position result = super.getCurrentPosition();
        if (currentLine != null)
        {
            // The underlying stream has already passed the current line, so the line number is
            // stepped back by one to name the line being decoded rather than the next one.
            result.setLineNumber(result.getLineNumber() - 1);
            result.setOffset(currentLineBeginOffset);
        }
        return result;
    }

    /**
     * Tells whether the current line starts with the system identifier, the rest of columns 1-11
     * being blank. When <code>allowAlterationFlag</code> is set, column 11 may hold the
     * alteration flag of ENTRY and SUBENT records.
     */
    protected boolean currentLineStartsWithSystemIdentifier(byte[] systemIdentifier, boolean allowAlterationFlag) throws EXFOR_Exception
    {
        if (currentLine == null)
        {
            // Reaching end of file where a system identifier is expected is an error, not a
            // mismatch.
            throw new EXFOR_Exception("Unexpected end of file", new String(systemIdentifier, CHARSET));
        }
        if (currentLine.length < systemIdentifier.length)
        {
            return false;
        }
        for (int i = 0; i < systemIdentifier.length; i++)
        {
            if (currentLine[i] != systemIdentifier[i])
            {
                return false;
            }
        }
        // Only offsets up to 9 must be blank here. Offset 10 (column 11) is tested below, and
        // bytes past the end of a short line count as blank.
        for (int i = systemIdentifier.length; i < 10 && i < currentLine.length; i++)
        {
            if (currentLine[i] != ' ')
            {
                return false;
            }
        }
        // With the flag allowed, any byte is accepted in column 11.
        if (!allowAlterationFlag && currentLine.length > 10 && currentLine[10] != ' ')
        {
            return false;
        }
        return true;
    }

    /**
     * Tells whether bytes <code>from</code> to <code>to</code> (both included) are blank. Bytes
     * past the end of the line count as blank.
     */
    protected boolean parseBlanks(byte[] bytes, int from, int to)
    {
        for (int i = from; i <= to && i < bytes.length; i++)
        {
            if (bytes[i] != ' ')
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts an integer from a fixed field. Bytes past the end of the line count as blanks.
     * 
     * @param allowSign whether a leading '+' or '-' is accepted
     * @param allowBlanks whether blanks around the digits are accepted (an all blank field then
     *            gives 0)
     * @param justification {@link #JUSTIFY_ANY}, {@link #JUSTIFY_LEFT} or {@link #JUSTIFY_RIGHT}
     */
    protected int parseInt(byte[] bytes, int fieldOffset, int fieldLength, boolean allowSign, boolean allowBlanks, int justification) throws EXFOR_Exception
    {
        final String field = fieldToString(bytes, fieldOffset, fieldLength);
        final String trimmed = field.trim();
        if (trimmed.length() == 0)
        {
            if (allowBlanks)
            {
                return 0;
            }
            throw new EXFOR_Exception("Blank integer field", "Columns " + (fieldOffset + 1) + "-" + (fieldOffset + fieldLength));
        }
        // Blanks around the digits are refused whenever allowBlanks is false, so the justification
        // tests below only matter when blanks are allowed.
        if (!allowBlanks && trimmed.length() != field.length())
        {
            throw new EXFOR_Exception("Unexpected blanks in integer field", "[" + field + "]");
        }
        // The tests use the untrimmed field. For a 5-wide field, "  123" passes JUSTIFY_RIGHT and
        // "123  " fails it.
        if (justification == JUSTIFY_RIGHT && field.charAt(field.length() - 1) == ' ')
        {
            throw new EXFOR_Exception("Integer field should be right-justified", "[" + field + "]");
        }
        if (justification == JUSTIFY_LEFT && field.charAt(0) == ' ')
        {
            throw new EXFOR_Exception("Integer field should be left-justified", "[" + field + "]");
        }
        int i = 0;
        int sign = 1;
        // Trimmed is not empty at this point, so charAt(0) exists.
        final char first = trimmed.charAt(0);
        if (first == '+' || first == '-')
        {
            if (!allowSign)
            {
                throw new EXFOR_Exception("Unexpected sign in integer field", "[" + field + "]");
            }
            sign = first == '-' ? -1 : 1;
            i++;
        }
        // Catches a field holding only "+" or "-".
        if (i >= trimmed.length())
        {
            throw new EXFOR_Exception("No digits in integer field", "[" + field + "]");
        }
        int value = 0;
        for (; i < trimmed.length(); i++)
        {
            final char c = trimmed.charAt(i);
            if (c < '0' || c > '9')
            {
                throw new EXFOR_Exception("Bad digit in integer field", "[" + field + "]");
            }
            value = value * 10 + (c - '0');
        }
        return sign * value;
    }

    /**
     * Extracts a date of the form YYYYMMDD, YYYYMM, YYMMDD (1900s) or YYYY, right-justified in its
     * field. A blank field gives <code>null</code>.
     */
    protected Date parseDate(byte[] bytes, int fieldOffset, int fieldLength, String recordName) throws EXFOR_Exception
    {
        final String trimmed = fieldToString(bytes, fieldOffset, fieldLength).trim();
        if (trimmed.length() == 0)
        {
            return null;
        }
        for (int i = 0; i < trimmed.length(); i++)
        {
            if (!Character.isDigit(trimmed.charAt(i)))
            {
                throw new EXFOR_Exception(recordName + " : bad date", trimmed);
            }
        }
        int year;
        int month = 1;
        int day = 1;
        switch (trimmed.length())
        {
            case 8:
                year = Integer.parseInt(trimmed.substring(0, 4));
                month = Integer.parseInt(trimmed.substring(4, 6));
                day = Integer.parseInt(trimmed.substring(6, 8));
                break;
            case 6:
                // YYYYMM when it starts with a plausible century, else YYMMDD of the 1900s
                if (trimmed.startsWith("19") || trimmed.startsWith("20"))
                {
                    year = Integer.parseInt(trimmed.substring(0, 4));
                    month = Integer.parseInt(trimmed.substring(4, 6));
                }
                else
                {
                    year = 1900 + Integer.parseInt(trimmed.substring(0, 2));
                    month = Integer.parseInt(trimmed.substring(2, 4));
                    day = Integer.parseInt(trimmed.substring(4, 6));
                }
                break;
            case 4:
                year = Integer.parseInt(trimmed);
                break;
            default:
                throw new EXFOR_Exception(recordName + " : bad date", trimmed);
        }
        // Days are only checked against 1-31, not against the length of the month.
        if (month < 1 || month > 12 || day < 1 || day > 31)
        {
            throw new EXFOR_Exception(recordName + " : bad date", trimmed);
        }
        final Calendar cal = new GregorianCalendar();
        // Clearing first drops the time of day and other fields that the new calendar takes from
        // the current moment, so equal dates give equal Date values.
        cal.clear();
        // Calendar months are 0-based, hence month - 1.
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    /**
     * Extracts bytes <code>fieldBegin</code> to <code>fieldEnd</code> (both included).
     * 
     * @param allowShorterLine whether the line may end before <code>fieldEnd</code>
     * @param trimmed whether leading and trailing blanks are removed
     */
    protected String parseString(byte[] bytes, int fieldBegin, int fieldEnd, boolean allowShorterLine, boolean trimmed) throws EXFOR_Exception
    {
        // The length check comes first, so a field that starts past the end of the line gives ""
        // only when shorter lines are allowed.
        if (fieldEnd >= bytes.length && !allowShorterLine)
        {
            throw new EXFOR_Exception("Line too short", "Trying to read from column " + (fieldBegin + 1) + " to column " + (fieldEnd + 1));
        }
        if (fieldBegin >= bytes.length)
        {
            return "";
        }
        // Example: a 70-byte line read from 60 to 79 gives offsets 60-69, 10 characters.
        final int end = Math.min(bytes.length - 1, fieldEnd);
        final String s = new String(bytes, fieldBegin, end - fieldBegin + 1, CHARSET);
        return trimmed ? s.trim() : s;
    }

    /**
     * Extracts a 5 characters accession number (a digit or an area letter, then 4 digits).
     * 
     * @param allowBlank whether a blank field is accepted, giving <code>null</code>
     */
    protected String parseAccessionNumber(byte[] bytes, int fieldOffset, boolean allowBlank) throws EXFOR_Exception
    {
        final String field = fieldToString(bytes, fieldOffset, 5);
        // Blank is tested before format, so a blank field never reaches the character checks.
        // Padding from fieldToString makes all five characters present.
        if (field.trim().length() == 0)
        {
            if (allowBlank)
            {
                return null;
            }
            throw new EXFOR_Exception("Missing accession number", "Column " + (fieldOffset + 1));
        }
        final char first = field.charAt(0);
        if (!((first >= '0' && first <= '9') || (first >= 'A' && first <= 'Z')))
        {
            throw new EXFOR_Exception("Bad accession number", field);
        }
        for (int i = 1; i < 5; i++)
        {
            final char c = field.charAt(i);
            if (c < '0' || c > '9')
            {
                throw new EXFOR_Exception("Bad accession number", field);
            }
        }
        return field;
    }

    /**
     * Extracts the record identification of columns 67-79: accession number (5), subaccession
     * number (3) and sequence number (5). A line without identification gives <code>null</code>.
     * 
     * @param allowBlankNumbers whether blank subaccession and sequence numbers are read as 0
     */
    protected EXFOR_RecordIdentifier parseRecordIdentification(byte[] bytes, int fieldOffset, boolean allowBlankNumbers) throws EXFOR_Exception
    {
        // A line that ends before the field or has only blanks there has no identification. This
        // test comes before the length check, so only a partly filled field is reported as too
        // short.
        if (bytes.length <= fieldOffset || parseBlanks(bytes, fieldOffset, fieldOffset + RECID_LENGTH - 1))
        {
            return null;
        }
        if (bytes.length < fieldOffset + RECID_LENGTH)
        {
            throw new EXFOR_Exception("Record identification too short", fieldToString(bytes, fieldOffset, RECID_LENGTH));
        }
        final String accessionNumber = parseAccessionNumber(bytes, fieldOffset, false);
        // The three fields fill the 13 bytes in turn: accession at +0 (5), subaccession at +5 (3),
        // sequence at +8 (5).
        final int subaccessionNumber = parseInt(bytes, fieldOffset + 5, 3, false, allowBlankNumbers, JUSTIFY_ANY);
        final int sequenceNumber = parseInt(bytes, fieldOffset + 8, 5, false, allowBlankNumbers, JUSTIFY_ANY);
        return new EXFOR_RecordIdentifier(accessionNumber, subaccessionNumber, sequenceNumber);
    }

    /**
     * Field contents, padded with blanks where the line ends inside or before the field.
     */
    private static String fieldToString(byte[] bytes, int fieldOffset, int fieldLength)
    {
        final StringBuilder sb = new StringBuilder(fieldLength);
        for (int i = fieldOffset; i < fieldOffset + fieldLength; i++)
        {
            // The mask maps each byte to a char from 0 to 255, the same mapping as ISO-8859-1, so
            // the result matches parseString for the same bytes.
            sb.append(i < bytes.length ? (char) (bytes[i] & 0xFF) : ' ');
        }
        return sb.toString();
    }
}
