package org.brametro.janis.format.coverx.filters;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.janis.format.endf.filters.E11dot03;

public class COVERX_InputStream extends FormatInputStream {

    public static final Charset CHARSET = StandardCharsets.US_ASCII;

    /**
     * Null means the next read has to fetch a new line; newLine only drops the line and never
     * reads ahead.
     */
    private byte[] currentLine = null;
    private int currentIndexOnLine = -1;

    public COVERX_InputStream(final InputStream inputStream, Position position) {
        super(inputStream, position);
    }

    /**
     * Stops scanning the current line and goes to the next line.
     */
    public void newLine() {
        //this is a hook point - later on we could check that all bytes were consumed ...
        currentLine = null;
    }

    /**
     * Reads a Hollerith string of fixed length, taking care of the fact that
     * the input stream returns LINES.
     *
     * REQUIREMENTS :
     *
     * - this assumes that no multibyte characters are inside the file
     *
     * CURRENT IMPLEMENTATION :
     * - this reads lines from the input stream
     * - TODO : user-friendly behavior for Hollerith strings made up of multiple
     * fields from different lines !!!
     *
     * @param len the number of characters to read
     * @return the Hollerith string
     * @throws IOException
     */
    public String readHollerith(final int len) throws IOException {
        if (currentLine == null) {
            //read the next line
            currentLine = readBytesLine();
            currentIndexOnLine = 0;
        }

        //TODO Handle the case where Hollerith length exceeds the line length !!!

        //copy
        final byte[] b = new byte[len];
        // This copies bytes from the current position and assumes the field fits on the line; it
        // does not wrap to the next line.
        System.arraycopy(currentLine, currentIndexOnLine, b, 0, len);

        currentIndexOnLine += len;

        return new String(b, CHARSET);
    }

    public int readI6() throws IOException {
        if (currentLine == null) {
            //read the next line
            currentLine = readBytesLine();
            currentIndexOnLine = 0;
        }

        //TODO Handle the case where the field length exceeds the line length !!!
        final int r = parseInt(currentLine, currentIndexOnLine, 6);

        currentIndexOnLine += 6;

        return r;
    }

    /**
     * Reads a E12.4 field and returns it as a 'BigDecimal' value
     *
     * @return a BigDecimal value
     * @throws IOException
     */
    public BigDecimal readE12dot4BD() throws IOException {
        if (currentLine == null) {
            //read the next line
            currentLine = readBytesLine();
            currentIndexOnLine = 0;
        }

        // E12.4 fields are 12 wide, and the position always advances by 12, even for blank fields.
        final BigDecimal r = E11dot03.parseAsBigDecimal(currentLine, currentIndexOnLine, 12);

        currentIndexOnLine += 12;

        return r;
    }

    public double readE12dot4() throws IOException {
        return readE12dot4BD().doubleValue();

    }

    public static int parseInt(final byte[] bytes, final int fieldOffset, final int fieldLength) {
        byte b;
        int digit;

        //need a first loop to check for SPACE at the beginning
        int i = 0;
        // Leading spaces are skipped; a field that is all blank parses as 0, which the format uses
        // as an empty field.
        while (i < fieldLength) {
            b = bytes[fieldOffset + i];
            if (b != ' ') {
                break;
            }
            i++;
        }
        if (i >= fieldLength) {
            //considered as zero
            return 0;
        }

        int sign = 1;
        char c = (char) bytes[fieldOffset + i];
        if (c == '-') {
            sign = -1;
            i++;
        } else if (c == '+') {
            sign = 1;
            i++;
        }

        int val = 0;
        digit = -1;
        while (i < fieldLength) {
            b = bytes[fieldOffset + i];
            // A space ends the number, so trailing characters after it are ignored, for example
            // "12  3 " gives 12.
            if (b == ' ') {
                //end of the number
                break;
            }

            digit = b - '0';
            if ((digit < 0) || (digit > 9)) {
                //yes if there is a '.' it will be rejected here !
                throw new NumberFormatException("bad character : " + b + "<" + ((char) b) + ">");
            }
            // No overflow check is made; since fields are at most 7 wide, the value stays below
            // 10^7.
            val *= 10;
            val += digit;
            i++;
        }
        // A lone sign with no digits is rejected, unlike an all-blank field.
        if (digit < 0) {
            throw new NumberFormatException("no digits found");
        }

        return sign * val;
    }

    public static int parseInt(final String label, final String valueStr) throws COVERX_Exception {
        try {
            return Integer.parseInt(valueStr);
        } catch (NumberFormatException e) {
            throw new COVERX_Exception("Cannot parse " + label, "Text=[" + valueStr + "]", e);
        }
    }

}
