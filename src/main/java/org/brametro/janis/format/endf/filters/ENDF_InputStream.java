/*
 * Reads typed ENDF records from the field-and-line stream of ENDF_RawInputStream. Each parse
 * method reads its record's fields in order through readBigDecimal, readInt and readBlank. Records
 * that carry lists pad their partial last line with blanks, so the next record starts on a fresh
 * line. Counts read from headers (NPL, NR, NP, directory size) decide how many values follow, and
 * arrays are first sized at no more than 64 entries and grown as values arrive. The end records
 * (SEND, FEND, MEND, TEND) read six blank fields and then check the MAT, MF and MT that the raw
 * stream parsed from that line. Errors are rethrown as ENDF_Exception naming the record type, with
 * the inner message as detail.
 */
package org.brametro.janis.format.endf.filters;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.ENDF_Helper;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_DIR;
import org.brametro.janis.format.endf.records.ENDF_Directory;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.janis.format.endf.records.ENDF_TEXT;
import org.brametro.janis.format.endf.records.ENDF_TabulableRecord;
import org.brametro.janis.format.packed.PackedFormatInputStream;

public class ENDF_InputStream
    extends ENDF_RawInputStream
{

    public ENDF_InputStream(InputStream inputStream, Position position) {
        super(inputStream, position);
    }

    public ENDF_InputStream(PackedFormatInputStream packedInputStream) {
        super(packedInputStream);
    }

    /**
     * Caps the first allocation so that a huge or corrupt count does not allocate its whole size
     * before any value is read.
     */
    private static final int INITIAL_CAPACITY = 64;

    /**
     * Returns size unchanged when it is zero or more. Otherwise it throws, and the message names
     * the count that was bad.
     */
    private int checkedSize(int size, String name)
        throws ENDF_Exception
    {
        if (size < 0) {
            throw new ENDF_Exception("Negative " + name + " : " + size, "At line " + (getLineNumber() - 1) + ".");
        }
        return size;
    }

    /**
     * Doubles the capacity but caps it at the declared size, so the final array is exactly size
     * long. For size 200 it goes 64, then 128, then 200. The long multiply keeps 2 × current from
     * overflowing int.
     */
    private static int grownCapacity(int current, int size) {
        return (int) Math.min(2L * current, size);
    }

    /**
     * Reads one full control line of two floats and four integers. The sixth field completes the
     * line, which makes the raw stream read its MAT, MF and MT.
     */
    public ENDF_CONT parseCONT()
        throws IOException, ENDF_Exception
    {
        try {
            BigDecimal C1 = readBigDecimal();
            BigDecimal C2 = readBigDecimal();
            int L1 = readInt();
            int L2 = readInt();
            int N1 = readInt();
            int N2 = readInt();
            return new ENDF_CONT(C1, C2, L1, L2, N1, N2);
        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a CONT record", e.getMessage());
        }
    }

    /**
     * Same layout as CONT, except that the two float columns are skipped without being parsed.
     */
    public ENDF_DIR parseDIR()
        throws IOException, ENDF_Exception
    {
        try {
            readBlank(); // C1 is blank.
            readBlank(); // C2 is blank.
            int L1 = readInt();
            int L2 = readInt();
            int N1 = readInt();
            int N2 = readInt();
            return new ENDF_DIR(L1, L2, N1, N2);
        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a DIR record", e.getMessage());
        }
    }

    public ENDF_Directory parseDirectory(int entriesNumber)
        throws IOException, ENDF_Exception
    {
        // A negative count is rejected, and zero gives an empty directory.
        checkedSize(entriesNumber, "number of directory entries");
        final List<ENDF_DIR> entryList = new ArrayList<ENDF_DIR>(Math.min(entriesNumber, INITIAL_CAPACITY));
        for (int i = 0; i < entriesNumber; i++) {
            entryList.add(parseDIR());
        }
        final ENDF_DIR entries[] = entryList.toArray(new ENDF_DIR[entryList.size()]);
        return new ENDF_Directory(entries);
    }

    /**
     * FEND is a line of six blank fields whose MF and MT are both 0. MAT is not checked.
     */
    public void parseFEND()
        throws IOException, ENDF_Exception
    {

        try {
            readBlank();
            readBlank();
            readBlank();
            readBlank();
            readBlank();
            readBlank();


        } catch (ENDF_UnexpectedEOFException e) {
            // End of file is rethrown unchanged instead of wrapped, so callers can still tell it
            // apart from a malformed record.
            throw(e);
        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a FEND record", e.getMessage());
        }
        // These are the identifiers the raw stream parsed when the sixth blank completed the line.
        if (!(getLastMT() == 0 && getLastMF() == 0)) {
            throw new ENDF_Exception("FEND record expected", "At line " + (getLineNumber() - 1));
        }

    }

    /**
     * Like CONT, but C1 is turned into the integer ZA through ENDF_Helper.intField with ctx, and
     * only C2 stays a decimal.
     */
    public ENDF_HEAD parseHEAD(final FormatFilterContext ctx)
        throws IOException, ENDF_Exception
    {
        try {
            final BigDecimal C1 = readBigDecimal();
            final BigDecimal C2 = readBigDecimal();
            final int L1 = readInt();
            final int L2 = readInt();
            final int N1 = readInt();
            final int N2 = readInt();
            final int ZA = ENDF_Helper.intField(ctx, C1, "ZA");
            return new ENDF_HEAD(ZA, C2, L1, L2, N1, N2);
        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a HEAD record", e.getMessage());
        }
    }

    public ENDF_LIST parseLIST()
        throws IOException, ENDF_Exception
    {
        try {
            BigDecimal C1 = readBigDecimal();
            BigDecimal C2 = readBigDecimal();
            int L1 = readInt();
            int L2 = readInt();
            // NPL is the number of values that follow the header line.
            int NPL = checkedSize(readInt(), "NPL");
            int N2 = readInt();

            ENDF_CONT header = new ENDF_CONT(C1, C2, L1, L2, NPL, N2);

            final List<BigDecimal> valueList = new ArrayList<BigDecimal>(Math.min(NPL, INITIAL_CAPACITY));

            for (int i = 0; i < NPL; i++) {
                valueList.add(readBigDecimal());
            }
            final BigDecimal values[] = valueList.toArray(new BigDecimal[valueList.size()]);

            // Values are packed six per line, and a partial last line is padded. For NPL 8, 8 % 6
            // = 2 values sit on the last line, so 4 blanks are read to reach its end. When NPL is
            // a multiple of 6 the last line is already complete.
            int lastLineNbRead = NPL % 6;
            if (lastLineNbRead > 0) {
                int remainingBlanks = 6 - (NPL % 6);
                for (int i = 0; i < remainingBlanks; i++) {
                    readBlank();
                }
            }
            return new ENDF_LIST(header, values);
        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a LIST record", e.getMessage());
        }

    }

    public void parseMEND()
        throws IOException, ENDF_Exception
    {
        try {
            readBlank();
            readBlank();
            readBlank();
            readBlank();
            readBlank();
            readBlank();

        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a MEND record", e.getMessage());
        }
        // MEND requires MAT, MF and MT to be 0.
        if (!(getLastMT() == 0 && getLastMF() == 0 && getLastMAT() == 0)) {
            throw new ENDF_Exception("MEND record expected", "At line " + (getLineNumber() - 1));
        }
    }

    public void parseSEND()
        throws IOException, ENDF_Exception
    {
        try {
            readBlank();
            readBlank();
            readBlank();
            readBlank();
            readBlank();
            readBlank();

        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a SEND record", e.getMessage());
        }
        // Only MT must be 0 here. MAT and MF are left unchecked.
        if (!(getLastMT() == 0)) {
            throw new ENDF_Exception("SEND record expected", "At line " + (getLineNumber() - 1));
        }
    }

    /**
     * Reads a header, then NR interpolation pairs (NBT, INT) three per line, then NP (x, y) points
     * three per line, padding each partial line. Points are parsed as BigDecimal and stored as
     * double. check() runs after the try block, so anything it throws is not rewrapped with the
     * TAB1 message.
     */
    public ENDF_TAB1 parseTAB1()
        throws IOException, ENDF_Exception
    {
        final ENDF_TAB1 result;
        try {

            BigDecimal C1 = readBigDecimal();
            BigDecimal C2 = readBigDecimal();
            int L1 = readInt();
            int L2 = readInt();
            int NR = checkedSize(readInt(), "NR");
            int NP = checkedSize(readInt(), "NP");

            ENDF_CONT header = new ENDF_CONT(C1, C2, L1, L2, NR, NP);

            // Both arrays start at min(NR, 64) and grow together at the same index, so each NBT
            // stays paired with its INT.
            int nbtValues[] = new int[Math.min(NR, INITIAL_CAPACITY)];
            int intValues[] = new int[nbtValues.length];

            for (int i = 0; i < NR; i++) {
                if (i == nbtValues.length) {
                    final int capacity = grownCapacity(i, NR);
                    nbtValues = Arrays.copyOf(nbtValues, capacity);
                    intValues = Arrays.copyOf(intValues, capacity);
                }
                nbtValues[i] = readInt();
                intValues[i] = readInt();
            }
            final int NBTs[] = nbtValues;
            final int INTs[] = intValues;
            // Three pairs, six fields, fill a line. For NR 4, one pair sits on the last line, and
            // 2 × (3 − 1) = 4 blanks finish it.
            if (NR % 3 != 0) {
                for (int i = 0; i < 2 * (3 - NR % 3); i++) {
                    readBlank();
                }
            }

            // Points use the same sizing and padding as the interpolation pairs.
            double xValues[] = new double[Math.min(NP, INITIAL_CAPACITY)];
            double yValues[] = new double[xValues.length];

            for (int i = 0; i < NP; i++) {
                if (i == xValues.length) {
                    final int capacity = grownCapacity(i, NP);
                    xValues = Arrays.copyOf(xValues, capacity);
                    yValues = Arrays.copyOf(yValues, capacity);
                }
                xValues[i] = readFloat();
                yValues[i] = readFloat();
            }
            final double Xs[] = xValues;
            final double Ys[] = yValues;
            if (NP % 3 != 0) {
                for (int i = 0; i < 2 * (3 - NP % 3); i++) {
                    readBlank();
                }
            }
            result = new ENDF_TAB1(header, NBTs, INTs, Xs, Ys);
        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a TAB1 record", e.getMessage());
        }
        result.check();
        return result;
    }

    /**
     * Codes that choose what each of a TAB2's NZ sub-records is: a LIST, a TAB1, or a nested TAB2
     * of either.
     */
    private static final int LIST = 1;

    private static final int TAB1 = 2;

    private static final int TAB2TAB1 = 3;

    private static final int TAB2LIST = 4;


    /**
     * Reads the TAB2 header and NR interpolation ranges into result, then NZ sub-records whose
     * type comes from subFilterCode. The nested codes recurse through parseTAB2TAB1 or
     * parseTAB2LIST, which gives a TAB2 of TAB2 of TAB1 or of LIST.
     */
    private ENDF_TAB2 parseTAB2(int subFilterCode)
        throws IOException, ENDF_Exception
    {
        final ENDF_TAB2 result;
        try {
            BigDecimal C1 = readBigDecimal();
            BigDecimal C2 = readBigDecimal();
            int L1 = readInt();
            int L2 = readInt();
            int NR = readInt();
            int NZ = readInt();

            ENDF_CONT header = new ENDF_CONT(C1, C2, L1, L2, NR, NZ);
            result = new ENDF_TAB2(header);
            for (int i = 0; i < NR; i++) {
                int NBT = readInt();
                int INT = readInt();
                result.addInterpolationRange(NBT, INT);
            }
            if (NR % 3 != 0) {
                for (int i = 0; i < 2 * (3 - NR % 3); i++) {
                    readBlank();
                }
            }
            for (int i = 0; i < NZ; i++) {
                final ENDF_TabulableRecord distribution;
                switch(subFilterCode) {
                    case LIST :
                        distribution = parseLIST();
                        break;
                    case TAB1 :
                        distribution = parseTAB1();
                        break;
                    case TAB2TAB1 :
                        distribution = parseTAB2TAB1();
                        break;
                    case TAB2LIST :
                        distribution = parseTAB2LIST();
                        break;
                    // An unknown code throws a RuntimeException, which the ENDF_Exception handler
                    // below does not catch.
                    default:
                        throw new RuntimeException("parseTAB2 : unexpected subFilterCode ! "+subFilterCode);
                }
                result.addDistribution(distribution);
            }

        } catch (ENDF_Exception e) {
            String recordName;
            // The reported name covers the whole nesting. For example, code TAB2TAB1 is reported
            // as TAB2TAB2TAB1.
            switch(subFilterCode) {
                case LIST :
                    recordName = "TAB2LIST";
                    break;
                case TAB1 :
                    recordName = "TAB2TAB1";
                    break;
                case TAB2TAB1 :
                    recordName = "TAB2TAB2TAB1";
                    break;
                case TAB2LIST :
                    recordName = "TAB2TAB2LIST";
                    break;
                default:
                    recordName = "TAB2???";
                    break;
            }
            throw new ENDF_Exception("Error while trying to read a "+recordName+" record", e.getMessage());
        }
        // Runs outside the try block, so what it throws is not rewrapped with the record name.
        result.check();
        return result;
    }

    public ENDF_TAB2 parseTAB2LIST()
        throws IOException, ENDF_Exception
    {
        // Each of these wrappers fixes the sub-record type that parseTAB2 reads NZ times.
        return parseTAB2(LIST);
    }

    public ENDF_TAB2 parseTAB2TAB1()
        throws IOException, ENDF_Exception
    {

        return parseTAB2(TAB1);
    }

    public ENDF_TAB2 parseTAB2TAB2LIST()
        throws IOException, ENDF_Exception
    {
        return parseTAB2(TAB2LIST);
    }

    public ENDF_TAB2 parseTAB2TAB2TAB1() throws IOException, ENDF_Exception {
        return parseTAB2(TAB2TAB1);
    }

    public void parseTEND()
        throws IOException, ENDF_Exception
    {

        try {
            readBlank();
            readBlank();
            readBlank();
            readBlank();
            readBlank();
            readBlank();

        } catch (ENDF_UnexpectedEOFException e) {
            throw(e);
        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a TEND record", e.getMessage());
        }
        // TEND ends the tape, so MF and MT must be 0 and MAT must be −1.
        if (!(getLastMT() == 0 && getLastMF() == 0 && getLastMAT() == -1)) {
            throw new ENDF_Exception("TEND record expected", "At line " + (getLineNumber() - 1));
        }
    }

    public ENDF_TEXT parseTEXT()
        throws IOException, ENDF_Exception
    {
        try {
            // A TEXT record is the raw 66-column data part of one line. The raw stream still
            // parses its MAT, MF and MT.
            return new ENDF_TEXT(readENDFLine());
        } catch (ENDF_Exception e) {
            throw new ENDF_Exception("Error while trying to read a TEXT record", e.getMessage());
        }
    }

    /**
     *
     * @return true if the line just read ends a section (MAT and MF set, MT equal to 0)
     */
    public boolean skipLine() throws IOException, ENDF_Exception {
        // Reads a whole data line, so the identifiers tested below are that line's own.
        readENDFLine();
        return (getLastMAT() != 0) && (getLastMF() != 0) && (getLastMT() == 0);
    }


}
