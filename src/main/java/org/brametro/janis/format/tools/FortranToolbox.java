/*
 * Parses fixed-width text records described by Fortran-like format specs such as "A3,I2,X1,F4".
 * parseFormatSpec turns the spec into Field descriptors, and parseFortran slices a line by those
 * widths and converts each slice by its type letter. Text fields are kept as strings, integers
 * become Integer, and F or E fields become Double or BigDecimal. X fields are skipped and leave
 * null in their slot. The String overload combines both steps, so the spec is re-parsed on every
 * call.
 */
package org.brametro.janis.format.tools;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FortranToolbox
{
    public static class Field
    {
        public char type;

        public int length;

        public Field(char type, int length)
        {
            this.type = type;
            this.length = length;
        }

        public String toString()
        {
            return Character.toString(type) + length;
        }
    }

    private FortranToolbox()
    {
    }

    /**
     * Walks the line left to right, advancing by each field's width. For example, fields
     * A3,I2,X1,F4 on "abc12 3.25" give substrings "abc", "12", " ", "3.25" and the values ["abc",
     * 12, null, 3.25]. The result always has one slot per field.
     */
    public static Serializable[] parseFortran(Field[] fields, String line, boolean allowShorterLine, boolean allowEmptyNumbers, boolean useBigDecimals)
        throws NumberFormatException
    {
        Serializable[] values = new Serializable[fields.length];
        int iLine = 0;
        for (int i = 0; i < fields.length; i++)
        {
            int iEndField = iLine + fields[i].length;
            // Only the last field may be cut short at the line end. Earlier fields must lie fully
            // inside the line, or substring throws StringIndexOutOfBoundsException.
            if (i == fields.length - 1 && allowShorterLine)
            {
                iEndField = Math.min(iEndField, line.length());
            }
            String field = line.substring(iLine, iEndField);
            iLine += fields[i].length;
            Serializable value = null;
            switch (fields[i].type)
            {
                case 'A':
                    value = field;
                break;
                case 'F':
                case 'E':
                    try
                    {
                        String fieldTrimmed = field.trim();
                        // A blank numeric field becomes null only when allowEmptyNumbers is set.
                        // Otherwise the empty string reaches the number parser and fails with
                        // NumberFormatException.
                        if (fieldTrimmed.length() <= 0 && allowEmptyNumbers)
                        {
                            value = null;
                        }
                        else
                        {
                            // BigDecimal keeps the decimal digits exactly as written, while Double
                            // rounds to binary. Both accept exponent notation such as "1.5E3".
                            value = useBigDecimals ? new BigDecimal(fieldTrimmed) : Double.valueOf(fieldTrimmed);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // The exception is rethrown with the field's spec and its 1-based
                        // position, e.g. "Can't parse F4 field (#4)", so a bad column can be
                        // found.
                        throw new NumberFormatException(
                            "Can't parse " + fields[i] + " field (#" + Integer.toString(i + 1) + ")" + e.getMessage());
                    }
                break;
                case 'I':
                    try
                    {
                        String fieldTrimmed = field.trim();
                        if (fieldTrimmed.length() <= 0 && allowEmptyNumbers)
                        {
                            value = null;
                        }
                        else
                        {
                            value = Integer.valueOf(fieldTrimmed);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        throw new NumberFormatException(
                            "Can't parse " + fields[i] + " field (#" + Integer.toString(i + 1) + ")" + e.getMessage());
                    }
                break;
                case 'X':
                // do nothing, skip field
                break;
                default :
                    throw new IllegalArgumentException("Unexpected type code : [" + fields[i].type + "]");
            }
            values[i] = value;
        }
        return values;
    }

    /**
     * StringTokenizer skips empty tokens between consecutive commas. A token made only of blanks
     * trims to "" and charAt(0) throws. The type letter is not validated here; an unknown letter
     * only fails later in parseFortran with IllegalArgumentException.
     */
    public static Field[] parseFormatSpec(String formatSpec)
    {
        List<Field> fieldsList = new ArrayList<Field>();
        StringTokenizer st = new StringTokenizer(formatSpec, ",");
        while (st.hasMoreTokens())
        {
            String token = st.nextToken().trim();
            char typeLetter = token.charAt(0);
            int length = Integer.parseInt(token.substring(1));
            fieldsList.add(new Field(typeLetter, length));
        }
        return fieldsList.toArray(new Field[0]);
    }

    /**
     * Convenience form that parses the spec and then the line; callers parsing many lines with one
     * spec can call parseFormatSpec once and reuse the fields.
     */
    public static Object[] parseFortran(String formatSpec, String line, boolean allowShorterLine, boolean allowEmptyNumbers, boolean useBigDecimals)
        throws NumberFormatException
    {
        Field[] fields = parseFormatSpec(formatSpec);
        return parseFortran(fields, line, allowShorterLine, allowEmptyNumbers, useBigDecimals);
    }
}
