/*
 * Reads one subentry of an EXFOR file through the line reader of the context and builds its BIB,
 * COMMON and DATA sections. parseSubentry takes the records in the order SUBENT, BIB or NOBIB,
 * COMMON or NOCOMMON, then DATA or NODATA when present, then ENDSUBENT. The COMMON and DATA
 * readers share the heading, unit and row readers, which take up to 6 fields per record. Record
 * counts declared in N1 and N2 are recomputed from the lines read, and a mismatch only raises a
 * warning. The finished subentry goes to the context output with refs and a location that starts
 * at its first record.
 */
package org.brametro.janis.format.exfor.filters;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DataUnitCode;
import org.brametro.janis.data.dictionaries.codes.DicDataHeadingCodes;
import org.brametro.janis.data.dictionaries.codes.DicDataUnitCodes;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.EXFOR_FilterContext;
import org.brametro.janis.format.exfor.data.EXFOR_BIBSection;
import org.brametro.janis.format.exfor.data.EXFOR_COMMONSection;
import org.brametro.janis.format.exfor.data.EXFOR_DATASection;
import org.brametro.janis.format.exfor.data.EXFOR_NumericalTable;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.exfor.records.EXFOR_COMMON;
import org.brametro.janis.format.exfor.records.EXFOR_DATA;
import org.brametro.janis.format.exfor.records.EXFOR_DataNumericalRecord;
import org.brametro.janis.format.exfor.records.EXFOR_DataTextRecord;
import org.brametro.janis.format.exfor.records.EXFOR_ENDCOMMON;
import org.brametro.janis.format.exfor.records.EXFOR_ENDDATA;
import org.brametro.janis.format.exfor.records.EXFOR_ENDSUBENT;
import org.brametro.janis.format.exfor.records.EXFOR_SUBENT;

/**
 * Reads one subentry, from its SUBENT record to its ENDSUBENT record: the BIB section (see
 * {@link EXFOR_SectionBIBFilter}), then the COMMON and DATA sections. The subentry is passed to
 * the output of the context with its location in the file.
 */
public class EXFOR_SubentryFilter
{
    /**
     * Fields per record of COMMON and DATA sections.
     */
    private static final int NB_FIELDS_PER_RECORD = 6;

    /**
     * One BIB reader is kept and reused for every subentry this filter reads.
     */
    private final EXFOR_SectionBIBFilter bibFilter = new EXFOR_SectionBIBFilter();

    /**
     * Reads the subentry at the current line.
     * 
     * @param isSubentry001 whether the subentry 001 of an entry is expected (it holds no DATA
     *            section), or another one
     * @return the subentry read, <code>null</code> for a NOSUBENT record
     */
    public EXFOR_Subentry parseSubentry(EXFOR_FilterContext ctx, boolean isSubentry001) throws IOException, EXFOR_Exception,
            FormatFilterOutputException
    {
        // Taken before SUBENT or NOSUBENT is read, so it points at that record; it is both the
        // start of the output location and the base of the record count below.
        final Position begin = ctx.in.getCurrentPosition();

        // For NOSUBENT the record is consumed and null returned; the refs are not updated and
        // nothing is put into the output.
        if (ctx.in.nextLineIs(EXFOR_InputStream.NOSUBENT))
        {
            ctx.in.parseNOSUBENT();
            return null;
        }

        final EXFOR_SUBENT subent = ctx.in.parseSUBENT();
        final String accessionNumber = subent.getAccessionNumber();
        final int subaccessionNumber = subent.getSubaccessionNumber();
        // The refs are set before the 001 checks, so the exceptions below can name the subentry
        // just read.
        ctx.currentEXFORRefs.setAccessionNumber(accessionNumber);
        ctx.currentEXFORRefs.setSubaccessionNumber(Integer.valueOf(subaccessionNumber));
        if (isSubentry001 && subaccessionNumber != 1)
        {
            throw new EXFOR_Exception("Subentry 001 expected", ctx.currentEXFORRefs.getAccSubacc());
        }
        if (!isSubentry001 && subaccessionNumber == 1)
        {
            throw new EXFOR_Exception("Subentry 001 not expected", ctx.currentEXFORRefs.getAccSubacc());
        }
        // Line just after SUBENT, so the count below leaves out both SUBENT and ENDSUBENT.
        final int firstRecordLine = begin.getLineNumber() + 1;

        // BIB section
        final EXFOR_BIBSection bibSection;
        if (ctx.in.nextLineIs(EXFOR_InputStream.NOBIB))
        {
            bibSection = bibFilter.parseNOBIBSection(ctx);
        }
        else
        {
            bibSection = bibFilter.parseBIBSection(ctx);
        }

        // COMMON section
        final EXFOR_COMMONSection commonSection;
        // COMMON must be announced by COMMON or NOCOMMON; any other record here aborts the
        // subentry with an exception.
        if (ctx.in.nextLineIs(EXFOR_InputStream.NOCOMMON))
        {
            ctx.in.parseNOCOMMON();
            commonSection = EXFOR_COMMONSection.NOCOMMON;
        }
        else if (ctx.in.nextLineIs(EXFOR_InputStream.COMMON))
        {
            commonSection = parseCOMMONSection(ctx);
        }
        else
        {
            throw new EXFOR_Exception("COMMON or NOCOMMON expected", ctx.currentEXFORRefs.getAccSubacc());
        }

        // DATA section : none in subentry 001, where ENDSUBENT may come at once
        final EXFOR_DATASection dataSection;
        if (ctx.in.nextLineIs(EXFOR_InputStream.NODATA))
        {
            ctx.in.parseNODATA();
            dataSection = EXFOR_DATASection.NODATA;
        }
        else if (ctx.in.nextLineIs(EXFOR_InputStream.DATA))
        {
            if (isSubentry001)
            {
                throw new EXFOR_Exception("No DATA section allowed in subentry 001", accessionNumber);
            }
            dataSection = parseDATASection(ctx);
        }
        else
        {
            // Any other record, such as ENDSUBENT, leaves the section as NODATA without consuming
            // a line, so it is still there for parseENDSUBENT.
            dataSection = EXFOR_DATASection.NODATA;
        }

        final int nbRecordsFound = ctx.in.getCurrentPosition().getLineNumber() - firstRecordLine;
        final EXFOR_ENDSUBENT endSubent = ctx.in.parseENDSUBENT();
        if (endSubent.getNbRecords() != nbRecordsFound)
        {
            ctx.warning("ENDSUBENT : bad N1 (number of records within the subentry)", "N1=" + endSubent.getNbRecords() + ", found " + nbRecordsFound);
        }
        // Taken after parseENDSUBENT, so the location ends past the closing record.
        final Position end = ctx.in.getCurrentPosition();

        final EXFOR_Subentry subentry = new EXFOR_Subentry(accessionNumber, subaccessionNumber, bibSection, commonSection, dataSection);
        // The output gets its own AbsoluteRefs, built from the context refs when there are any,
        // else empty.
        final AbsoluteRefs refs = ctx.currentRefs == null ? new AbsoluteRefs() : new AbsoluteRefs(ctx.currentRefs);
        ctx.output.put(refs, subentry, ctx.currentEXFORRefs.clone(), new Location(begin, end));
        return subentry;
    }

    /**
     * Reads COMMON, the heading and unit records, one row of values and ENDCOMMON. With 8 columns
     * each block takes 2 records (6 + 2 fields), so 2 heading, 2 unit and 2 value records give 6,
     * the expected N2 and N1.
     */
    private EXFOR_COMMONSection parseCOMMONSection(EXFOR_FilterContext ctx) throws IOException, EXFOR_Exception
    {
        final EXFOR_COMMON common = ctx.in.parseCOMMON();
        final int nbColumns = common.getCommonDataFieldsNumber();
        final EXFOR_COMMONSection result = new EXFOR_COMMONSection(nbColumns);
        final EXFOR_NumericalTable table = result.getNumericalTable();
        int nbRecords = parseHeadingsAndUnits(ctx, table, nbColumns);
        final BigDecimal[] row = parseRow(ctx, nbColumns);
        nbRecords += nbLinesPerRow(nbColumns);
        for (int iColumn = 0; iColumn < nbColumns; iColumn++)
        {
            // The single COMMON row is stored as row 0 of the table.
            table.setData(iColumn, 0, row[iColumn]);
        }
        // A wrong count only warns; ENDCOMMON is still read and checked on its own.
        if (common.getRecordsNumber() != nbRecords)
        {
            ctx.warning("COMMON : bad N2 (number of records within COMMON section)", "N2=" + common.getRecordsNumber() + ", found " + nbRecords);
        }
        final EXFOR_ENDCOMMON endCommon = ctx.in.parseENDCOMMON();
        if (endCommon.getRecordsNumber() != nbRecords)
        {
            ctx.warning("ENDCOMMON : bad N1 (number of records within COMMON section)", "N1=" + endCommon.getRecordsNumber() + ", found " + nbRecords);
        }
        return result;
    }

    /**
     * Reads DATA, the heading and unit records, rows up to ENDDATA, then ENDDATA. With 3 columns
     * and 5 rows the expected N2 is 5 and the expected N1 is 1 + 1 + 5 = 7.
     */
    private EXFOR_DATASection parseDATASection(EXFOR_FilterContext ctx) throws IOException, EXFOR_Exception
    {
        final EXFOR_DATA data = ctx.in.parseDATA();
        final int nbColumns = data.getFieldsNumber();
        // headings and units are read into a table without rows, then copied once the rows are
        // counted
        final EXFOR_NumericalTable headings = new EXFOR_NumericalTable(nbColumns, 0);
        int nbRecords = parseHeadingsAndUnits(ctx, headings, nbColumns);
        final List<BigDecimal[]> rows = new ArrayList<>();
        // Every line before ENDDATA is read as a numerical row; the loop has no other exit than an
        // exception from the reader.
        while (!ctx.in.nextLineIs(EXFOR_InputStream.ENDDATA))
        {
            rows.add(parseRow(ctx, nbColumns));
            nbRecords += nbLinesPerRow(nbColumns);
        }
        // N2 counts rows, not records: 8 columns over 5 rows take 10 records, yet N2 must be 5.
        if (data.getDataLinesNumber() != rows.size())
        {
            ctx.warning("DATA : bad N2 (number of data lines)", "N2=" + data.getDataLinesNumber() + ", found " + rows.size());
        }
        final EXFOR_ENDDATA endData = ctx.in.parseENDDATA();
        if (endData.getRecordsNumber() != nbRecords)
        {
            ctx.warning("ENDDATA : bad N1 (number of records within DATA section)", "N1=" + endData.getRecordsNumber() + ", found " + nbRecords);
        }
        // The final table is sized only now that the number of rows is known, and the columns read
        // earlier are copied into it.
        final EXFOR_DATASection result = new EXFOR_DATASection(nbColumns, rows.size());
        final EXFOR_NumericalTable table = result.getNumericalTable();
        for (int iColumn = 0; iColumn < nbColumns; iColumn++)
        {
            table.setColumn(iColumn, headings.getDataHeading(iColumn), headings.getPointer(iColumn), headings.getDataUnit(iColumn));
        }
        for (int iRow = 0; iRow < rows.size(); iRow++)
        {
            for (int iColumn = 0; iColumn < nbColumns; iColumn++)
            {
                table.setData(iColumn, iRow, rows.get(iRow)[iColumn]);
            }
        }
        return result;
    }

    /**
     * Number of records one row spans, rounded up: 6 columns give 1, 7 give 2, 12 give 2, 0 gives
     * 0.
     */
    private static int nbLinesPerRow(int nbColumns)
    {
        return (nbColumns + NB_FIELDS_PER_RECORD - 1) / NB_FIELDS_PER_RECORD;
    }

    /**
     * Reads the heading records then the unit records of a section, looked up in dictionaries 24
     * and 25. A heading field holds the heading in its first 10 columns and the pointer in the
     * 11th.
     * 
     * @return the number of records read
     */
    private int parseHeadingsAndUnits(EXFOR_FilterContext ctx, EXFOR_NumericalTable table, int nbColumns) throws IOException, EXFOR_Exception
    {
        // Headings and units are checked against the dictionaries of the context provider.
        final ArcDicProvider dicProvider = ctx.getDicProvider();
        final DicDataHeadingCodes dicHeadings = dicProvider.getDataHeadingCodes();
        final DicDataUnitCodes dicUnits = dicProvider.getDataUnitCodes();
        // All heading records come before all unit records, so the two reads must stay in this
        // order.
        final String[] headingFields = readTextFields(ctx, nbColumns);
        final String[] unitFields = readTextFields(ctx, nbColumns);
        for (int iColumn = 0; iColumn < nbColumns; iColumn++)
        {
            final String field = headingFields[iColumn];
            // A heading field "DATA      1" gives heading "DATA" and pointer '1'; a field of 10
            // characters or fewer has no pointer, and a blank 11th character gives a null pointer.
            final String headingStr = (field.length() > 10 ? field.substring(0, 10) : field).trim();
            final Character pointer = (field.length() > 10 && field.charAt(10) != ' ') ? Character.valueOf(field.charAt(10)) : null;
            // An unknown heading or unit throws, so the whole section, and the subentry, is
            // abandoned.
            if (!dicHeadings.containsKey(headingStr))
            {
                throw new EXFOR_Exception("Unknown data heading", headingStr);
            }
            final DataHeadingCode heading = dicHeadings.getDataHeadingCode(headingStr);
            final String unitStr = unitFields[iColumn].trim();
            if (!dicUnits.containsKey(unitStr))
            {
                throw new EXFOR_Exception("Unknown data unit", unitStr);
            }
            final DataUnitCode unit = dicUnits.getDataUnitCode(unitStr);
            table.setColumn(iColumn, heading, pointer, unit);
        }
        // Heading records plus unit records: 8 columns give 2 * 2 = 4.
        return 2 * nbLinesPerRow(nbColumns);
    }

    /**
     * Reads the text records holding one field per column, 6 fields per record.
     */
    private String[] readTextFields(EXFOR_FilterContext ctx, int nbColumns) throws IOException, EXFOR_Exception
    {
        final String[] result = new String[nbColumns];
        int iColumn = 0;
        while (iColumn < nbColumns)
        {
            // Full records take 6 fields and the last one the rest: 8 columns are read as records
            // of 6 and then 2 fields.
            final int nbFields = Math.min(NB_FIELDS_PER_RECORD, nbColumns - iColumn);
            final EXFOR_DataTextRecord record = ctx.in.parseDataTextRecord(nbFields);
            // Fields are stored in record order, continuing the column index across records.
            for (String field : record.getFields())
            {
                result[iColumn++] = field;
            }
        }
        return result;
    }

    /**
     * Reads the numerical records of one row; a blank field gives <code>null</code>.
     */
    private BigDecimal[] parseRow(EXFOR_FilterContext ctx, int nbColumns) throws IOException, EXFOR_Exception
    {
        final BigDecimal[] result = new BigDecimal[nbColumns];
        int iColumn = 0;
        while (iColumn < nbColumns)
        {
            // Same split as the text records, so a row of 8 values spans records of 6 and 2
            // fields.
            final int nbFields = Math.min(NB_FIELDS_PER_RECORD, nbColumns - iColumn);
            final EXFOR_DataNumericalRecord record = ctx.in.parseDataRecord(nbFields);
            final BigDecimal[] fields = record.getFields();
            // Exactly nbFields values are copied from each record, whatever the array returned
            // holds beyond them.
            for (int i = 0; i < nbFields; i++)
            {
                result[iColumn++] = fields[i];
            }
        }
        return result;
    }
}
