/*
 * Parses, checks, packs and imports a hand-made EXFOR entry that ExforFamilyFixture copies from a
 * test resource into a JUnit temporary folder. The parsing tests run the EXFOR format filter with
 * a RecordingLogger that keeps warnings and exceptions, then look up the resulting subentries by
 * subaccession number. Two of them first edit a copy of the resource, read and written as
 * ISO-8859-1 so the other bytes stay the same. The packing test compares a packed subentry with
 * the source lines, and the import tests open an embedded local base built with H2 properties and
 * shut it down in finally.
 */
package org.brametro.janis.format.exfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.exfor.EXFOR_SearchParameters;
import org.brametro.janis.database.exfor.EXFOR_SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.local.exfor.EXFORBaseId;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_NumericalTable;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.packed.exfor.PackEXFOR;
import org.brametro.janis.format.packed.exfor.PackedEXFORPath;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A small EXFOR entry made by hand (12345: subentry 001 with the bibliography, subentry 002 with
 * the U-235(n,f) cross section at 1, 2 and 3 MeV) is parsed, checked, packed, and imported into an
 * embedded local base.
 */
public class ExforEntryTest
{
    /**
     * Classpath resource; each test copies it into tmp before using it.
     */
    private static final String RESOURCE = "/org/brametro/janis/format/exfor/12345.x4";

    /**
     * The arguments 92 and 143 add up to the mass number 235.
     */
    private static final IsotopeMaterialId U235 = new IsotopeMaterialId(92, 143, 0);

    /**
     * A fresh folder for each test, holding the copied entry, the edited copies, the pack and the
     * local base.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps the warnings given to the logger.
     */
    private static class Warning
    {
        /**
         * The message type, or "ERROR " followed by the message for error calls.
         */
        final String type;
        /**
         * The message detail, null for errors; the checker test looks for the faulty keyword here.
         */
        final String detail;
        /**
         * The checker test casts this to EXFOR_Refs to read the accession and subaccession
         * numbers.
         */
        final FormatRefs refs;
        /** Line number of the position given, -1 when none */
        final int lineNumber;

        Warning(String type, String detail, FormatRefs refs, Position position)
        {
            this.type = type;
            this.detail = detail;
            // Keeps a clone of the refs, not the caller's object, so later changes the caller
            // makes do not show here; null stays null.
            this.refs = refs == null ? null : refs.clone();
            this.lineNumber = position == null ? -1 : position.getLineNumber();
        }

        @Override
        public String toString()
        {
            // Used in assertion messages that list every warning.
            return type + " [" + detail + "] " + refs + " line " + lineNumber;
        }
    }

    /**
     * Implements both interfaces so one instance can be passed as both the logger and the
     * statistics to FormatFilter.parse; it records only warnings, errors and exceptions.
     */
    private static class RecordingLogger implements FormatFilterLogger, FormatFilterStatistics
    {
        /**
         * Errors and warnings, in the order they were reported.
         */
        final List<Warning> warnings = new ArrayList<Warning>();
        /**
         * Throwables from both exception methods; entryIsParsed requires this list to be empty.
         */
        final List<Throwable> exceptions = new ArrayList<Throwable>();

        @Override
        public void error(String message, FormatRefs formatRefs, Position position)
        {
            // Errors share the warning list, marked by the "ERROR " prefix and a null detail.
            warnings.add(new Warning("ERROR " + message, null, formatRefs, position));
        }

        @Override
        public void exception(Throwable t)
        {
            exceptions.add(t);
        }

        @Override
        public void exception(Throwable t, FormatRefs formatRefs, Position position)
        {
            // Keeps only the throwable; the refs and position are dropped.
            exceptions.add(t);
        }

        /**
         * Messages, extrema, statistics and sums are ignored because no test checks them.
         */
        @Override
        public void message(String message)
        {
        }

        @Override
        public void warning(String messageType, String messageDetail, FormatRefs formatRefs, Position position)
        {
            warnings.add(new Warning(messageType, messageDetail, formatRefs, position));
        }

        @Override
        public void extrema(String key, double value, FormatRefs formatRefs)
        {
        }

        @Override
        public void statistic(String keyType, String keyDetail, FormatRefs formatRefs)
        {
        }

        @Override
        public void sum(String key, int nb)
        {
        }
    }

    /**
     * Opens the file through the EXFOR format and parses it into a CollectingOutput; the filter's
     * input stream is closed in finally, so the file is released even if parse throws. The last
     * argument of parse is null.
     */
    private static ExforFamilyFixture.CollectingOutput parse(File file, RecordingLogger logger) throws Exception
    {
        ExforFamilyFixture.CollectingOutput output = new ExforFamilyFixture.CollectingOutput();
        FormatFilter<?> filter = EXFOR_FormatId.INSTANCE.getFormat().open(file);
        try
        {
            filter.parse(output, logger, logger, null);
        }
        finally
        {
            filter.getFormatInputStream().close();
        }
        return output;
    }

    private static EXFOR_Subentry findSubentry(ExforFamilyFixture.CollectingOutput output, int subaccessionNumber)
    {
        // Returns the first subentry whose subaccession number matches.
        for (Data data : output.datas)
        {
            if (data instanceof EXFOR_Subentry
                    && ((EXFOR_Subentry) data).getEXFORSubentryId().getSubaccessionNumber() == subaccessionNumber)
            {
                return (EXFOR_Subentry) data;
            }
        }
        // An AssertionError fails the test and lists every parsed data object.
        throw new AssertionError("no subentry " + subaccessionNumber + " in " + output.datas);
    }

    @Test
    public void entryIsParsed() throws Exception
    {
        File file = ExforFamilyFixture.copyResource(RESOURCE, tmp.getRoot());
        RecordingLogger logger = new RecordingLogger();
        ExforFamilyFixture.CollectingOutput output = parse(file, logger);
        // The exception list is the failure message, so the causes are shown.
        assertTrue(logger.exceptions.toString(), logger.exceptions.isEmpty());

        EXFOR_Subentry subentry001 = findSubentry(output, 1);
        // The bibliography lives in subentry 001, so AUTHOR is looked up there.
        assertTrue(subentry001.getBibSection().isKeywordPresent("AUTHOR"));
        EXFOR_Subentry subentry = findSubentry(output, 2);
        assertEquals("12345", subentry.getEXFORSubentryId().getAccessionNumber());
        EXFOR_NumericalTable table = subentry.getDataSection().getNumericalTable();
        // Three columns, and one row for each energy: 1, 2 and 3 MeV.
        assertEquals(3, table.getNbColumns());
        assertEquals(3, table.getRowsCount());
        // Column 1 holds the cross section, in barns ("B").
        assertEquals("DATA", table.getDataHeading(1).getKey());
        assertEquals("B", table.getDataUnit(1).getKey());
        // compareTo ignores scale, so 1.25 and 1.250 both pass, where BigDecimal.equals would not.
        assertEquals(0, new BigDecimal("1.25").compareTo(table.getData(1, 1)));
        // getReaction is given both subentries, 001 and 002, and must build the U-235(n,f) cross
        // section string.
        assertEquals("92-U-235(N,F),,SIG",
                EXFOR_Subentry.getReaction("REACTION", null, null, subentry001, subentry).getExforString());
    }

    /**
     * A keyword that is not in dictionary 2 is reported by EXFOR_Checker for its subentry, and by
     * the BIB parsing at the stream position of its record (the line after the keyword record has
     * been read).
     */
    @Test
    public void checkerReportsWrongKeyword() throws Exception
    {
        File original = ExforFamilyFixture.copyResource(RESOURCE, tmp.getRoot());
        List<String> lines = Files.readAllLines(original.toPath(), StandardCharsets.ISO_8859_1);
        // The 1-based line number of the edited keyword record, -1 until one is found.
        int keywordLine = -1;
        for (int i = 0; i < lines.size(); i++)
        {
            // Every ERR-ANALYS record is renamed; the loop does not stop, so keywordLine ends on
            // the last one.
            if (lines.get(i).startsWith("ERR-ANALYS"))
            {
                // Keeps everything after the 10-character keyword, so only the keyword itself
                // changes.
                lines.set(i, "ERR-ANALYZ" + lines.get(i).substring(10));
                keywordLine = i + 1;
            }
        }
        // Fails if the resource has no ERR-ANALYS record, since the test would otherwise check
        // nothing.
        assertTrue(keywordLine > 0);
        File file = new File(tmp.getRoot(), "12345-wrong-keyword.x4");
        Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);

        RecordingLogger logger = new RecordingLogger();
        parse(file, logger);

        Warning fromChecker = null;
        Warning fromBib = null;
        for (Warning w : logger.warnings)
        {
            // The checker and the BIB parser report the same unknown keyword with different
            // capitals in the type, which is how the two reports are told apart.
            if ("ERR-ANALYZ".equals(w.detail) && "Unknown keyword".equals(w.type))
            {
                fromChecker = w;
            }
            if ("ERR-ANALYZ".equals(w.detail) && "Unknown Keyword".equals(w.type))
            {
                fromBib = w;
            }
        }
        assertNotNull(logger.warnings.toString(), fromChecker);
        EXFOR_Refs checkerRefs = (EXFOR_Refs) fromChecker.refs;
        // The checker's refs must name entry 12345 and subentry 002, which holds the bad keyword.
        assertEquals("12345", checkerRefs.getAccessionNumber());
        assertEquals(Integer.valueOf(2), checkerRefs.getSubaccessionNumber());

        assertNotNull(logger.warnings.toString(), fromBib);
        // The BIB report's position is one line past the keyword record, because the next line has
        // already been read.
        assertEquals(keywordLine + 1, fromBib.lineNumber);
        for (Warning w : logger.warnings)
        {
            // No detail may name the correct spelling, so every occurrence must have been
            // replaced.
            assertFalse("correct keyword reported: " + w, "ERR-ANALYS".equals(w.detail));
        }
    }

    /**
     * A record error in the last keyword of a BIB section leaves the keywords read before it.
     */
    @Test
    public void keywordsBeforeAnErrorInTheLastKeywordAreKept() throws Exception
    {
        File original = ExforFamilyFixture.copyResource(RESOURCE, tmp.getRoot());
        List<String> lines = Files.readAllLines(original.toPath(), StandardCharsets.ISO_8859_1);
        for (int i = 0; i < lines.size(); i++)
        {
            if (lines.get(i).startsWith("ERR-ANALYS"))
            {
                // Dropping the closing parenthesis and adding a continuation line "(X)" makes the
                // keyword record malformed; only the first ERR-ANALYS is changed.
                lines.set(i, lines.get(i).replace("(DATA-ERR)", "(DATA-ERR "));
                lines.add(i + 1, "           (X)");
                break;
            }
        }
        File file = new File(tmp.getRoot(), "12345-bib-error.x4");
        Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);

        // The logger's warnings are not checked here, only what remains in subentry 002.
        EXFOR_Subentry subentry = findSubentry(parse(file, new RecordingLogger()), 2);
        // REACTION is expected to be among the keywords kept before the faulty one.
        assertTrue(subentry.getBibSection().isKeywordPresent("REACTION"));
    }

    @Test
    public void packedSubentryReadsBack() throws Exception
    {
        File src = ExforFamilyFixture.copyResource(RESOURCE, tmp.getRoot());
        File jpk = new File(tmp.getRoot(), "x4.jpk");
        // checkSourcesFiles runs before pack, and close finishes the archive before it is opened
        // as a zip.
        PackEXFOR pack = new PackEXFOR(jpk);
        pack.checkSourcesFiles(new File[] { src });
        pack.pack(src);
        pack.close();

        List<String> original = Files.readAllLines(src.toPath(), StandardCharsets.ISO_8859_1);
        int iSubent002 = -1;
        for (int i = 0; i < original.size(); i++)
        {
            // Remembers the last line that starts the SUBENT record of 12345002.
            if (original.get(i).startsWith("SUBENT        12345002"))
            {
                iSubent002 = i;
            }
        }
        // The line must be found and must not be the first line, because subentry 001 comes before
        // it.
        assertTrue(iSubent002 > 0);

        try (ZipFile zip = new ZipFile(jpk))
        {
            // PackedEXFORPath gives both the zip entry name of subentry 002 of entry 12345 and the
            // stream that unpacks it.
            PackedEXFORPath path = new PackedEXFORPath("12345", 2);
            ZipEntry entry = zip.getEntry(path.pathToZipEntry());
            assertNotNull(entry);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream is = path.createUnpackInputStream(zip.getInputStream(entry)))
            {
                byte[] buffer = new byte[128];
                int r;
                // Reads until -1, appending each chunk of up to 128 bytes.
                while ((r = is.read(buffer)) >= 0)
                {
                    bos.write(buffer, 0, r);
                }
            }
            // split drops trailing empty strings, so a final newline adds no extra line.
            String[] unpacked = new String(bos.toByteArray(), StandardCharsets.ISO_8859_1).split("\n");
            // The unpacked subentry must match the source from the SUBENT line of 002 to the end
            // of the file, line for line.
            assertEquals(original.size() - iSubent002, unpacked.length);
            for (int i = 0; i < unpacked.length; i++)
            {
                // The message gives the 1-based source line number.
                assertEquals("line " + (iSubent002 + i + 1), original.get(iSubent002 + i), unpacked[i]);
            }
        }
    }

    @Test
    public void importedEntryIsReadBackFromTheLocalBase() throws Exception
    {
        File root = tmp.getRoot();
        File file = ExforFamilyFixture.copyResource(RESOURCE, root);
        // The base lives in the temporary folder and uses H2 connection properties from the
        // fixture.
        EXFORBaseId baseId = new EXFORBaseId("exfor-test", ExforFamilyFixture.h2Properties(root), root.getAbsolutePath());
        // Imports the copied entry into that base; the last argument is null.
        ExforFamilyFixture.importFile(baseId, file, EXFOR_FormatId.INSTANCE, null);

        Base base = baseId.openBase();
        try
        {
            assertTrue(base.getDatatypesIds().contains(DataTypeId.INTER_NEUTRON));
            Category category = base.getDataType(DataTypeId.INTER_NEUTRON).getDataset(DataSetId.EXFOR)
                    .getCategory(CategoryId.CROSS);
            // U235 must be found under incident neutron, the EXFOR dataset and cross sections.
            assertTrue(category.getMaterialsIds().contains(U235));
            Material material = category.getMaterial(U235);
            Set<DataBlockId> datablocksIds = material.getDatablocksIds();
            // A single data block is expected for the single reaction.
            assertEquals(1, datablocksIds.size());
            DataBlock datablock = material.getDatablock(datablocksIds.iterator().next());
            EXFOR_Data data = null;
            // Uses each id as a one-element DataId path and keeps the last EXFOR_Data it finds.
            for (Object id : datablock.getDatasIds())
            {
                Data d = datablock.getData(new DataId[] { (DataId) id });
                if (d instanceof EXFOR_Data)
                {
                    data = (EXFOR_Data) d;
                }
            }
            assertNotNull(data);
            assertEquals(3, data.getNbPoints());
            EXFOR_NumericalTable table = data.getSubentry().getDataSection().getNumericalTable();
            assertEquals(0, new BigDecimal("1.25").compareTo(table.getData(1, 1)));
            // Column 0, row 2 is the third energy, 3 MeV, just as column 1, row 1 is the data
            // value 1.25.
            assertEquals(0, new BigDecimal("3.0").compareTo(table.getData(0, 2)));
        }
        finally
        {
            // Shutting down in finally keeps the base from staying open after a failed assertion.
            base.shutdown();
        }
    }

    @Test
    public void searchResultReadsTheReferenceBack() throws Exception
    {
        File root = tmp.getRoot();
        File file = ExforFamilyFixture.copyResource(RESOURCE, root);
        EXFORBaseId baseId = new EXFORBaseId("exfor-test", ExforFamilyFixture.h2Properties(root), root.getAbsolutePath());
        ExforFamilyFixture.importFile(baseId, file, EXFOR_FormatId.INSTANCE, null);

        Base base = baseId.openBase();
        try
        {
            EXFOR_SearchParameters parameters = new EXFOR_SearchParameters();
            parameters.getTargetMaterialCriteria().initWith(U235, false);
            SearchResults results = base.getSearch(SearchType.EXFOR).search(parameters);
            try
            {
                // The imported subentry must give at least one result for U235 as target.
                assertTrue(results.hasNext());
                EXFOR_SearchResult result = (EXFOR_SearchResult) results.next();
                // REFERENCE (J,PR,100,1,1955): stored without its type, joined to it again
                assertNotNull(result.getSimpleReference());
                assertEquals("PR,100,1", result.getSimpleReference().getReferenceString());
                assertEquals(1955, result.getSimpleReference().getReferenceDate().getYear());
            }
            finally
            {
                // The results are closed in the inner finally, before the outer finally shuts the
                // base down.
                results.close();
            }
        }
        finally
        {
            base.shutdown();
        }
    }
}
