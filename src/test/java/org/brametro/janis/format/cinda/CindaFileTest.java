/*
 * Works on a three-line CINDA resource and a revised copy of it. The first test parses the file
 * through ExforFamilyFixture and reads the fields of its second line. The second test imports the
 * file into a CINDABaseId whose files live in the temporary folder, then finds that line again
 * with a material search. The last two tests run CindaDiff.main with System.out redirected and
 * check which lines come out marked "< " and "> ". Search results and the base are closed in
 * nested finally blocks, so the results are closed before the base shuts down.
 */
package org.brametro.janis.format.cinda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brametro.janis.database.Base;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.cinda.CINDA_SearchParameters;
import org.brametro.janis.database.cinda.CINDA_SearchResult;
import org.brametro.janis.database.local.cinda.CINDABaseId;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.format.cinda.data.CINDA_Line;
import org.brametro.janis.format.cinda.tools.CindaDiff;
import org.brametro.janis.format.exfor.ExforFamilyFixture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A CINDA exchange file made by hand (three lines) is parsed, imported in an embedded local base
 * and searched; CindaDiff prints the line that differs in a revised copy (block 10001).
 */
public class CindaFileTest
{
    private static final String RESOURCE = "/org/brametro/janis/format/cinda/cinda_test.cin";

    private static final String RESOURCE_MODIFIED = "/org/brametro/janis/format/cinda/cinda_test_modified.cin";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void linesAreParsed() throws Exception
    {
        File file = ExforFamilyFixture.copyResource(RESOURCE, tmp.getRoot());
        ExforFamilyFixture.CollectingOutput output = ExforFamilyFixture.parse(CINDA_FormatId.INSTANCE, file);
        assertEquals(3, output.datas.size());
        // Index 1 is the second of the three parsed lines, the one with material (94, 145, 0).
        CINDA_Line line = (CINDA_Line) output.datas.get(1);
        assertEquals(new IsotopeMaterialId(94, 145, 0), line.getMaterialId());
        assertEquals("N", line.getReactionIn());
        assertEquals("G", line.getReactionOut());
        assertEquals("NG", line.getQuantityCode().getKey());
        // The energy is compared in the file's compact CINDA form, where 2.53-02 means 2.53E-02.
        assertEquals("2.53-02", line.getEnergyMin().getCINDAString());
        assertEquals(1972, line.getReference().getReferenceDate().getYear());
    }

    @Test
    public void importedLineIsFoundBySearch() throws Exception
    {
        File root = tmp.getRoot();
        File file = ExforFamilyFixture.copyResource(RESOURCE, root);
        // The base keeps its files under the rule's temporary folder, so every test run starts
        // from a fresh base.
        CINDABaseId baseId = new CINDABaseId("cinda-test", ExforFamilyFixture.h2Properties(root), root.getAbsolutePath());
        ExforFamilyFixture.importFile(baseId, file, CINDA_FormatId.INSTANCE, null);

        Base base = baseId.openBase();
        try
        {
            assertTrue(base.isSearchPresent(SearchType.CINDA));
            Search<?> search = base.getSearch(SearchType.CINDA);
            CINDA_SearchParameters parameters = new CINDA_SearchParameters();
            // The count must be 1, so only the imported line with material (94, 145, 0) may match
            // the criteria.
            parameters.getMaterialCriteria().initWith(new IsotopeMaterialId(94, 145, 0), false);
            assertEquals(1, search.count(parameters));

            SearchResults results = search.search(parameters);
            try
            {
                assertTrue(results.hasNext());
                CINDA_SearchResult result = (CINDA_SearchResult) results.next();
                assertEquals("10002", result.getBlockNumber());
                assertEquals(new IsotopeMaterialId(94, 145, 0), result.getMaterialId());
                assertEquals("NG", result.getQuantityCode().getKey());
                // The value read back from the base is trimmed before comparing, so padding around
                // the stored string does not count.
                assertEquals("2.53-02", result.getEnergyMin().getCINDAString().trim());
                assertEquals("JONES+ CAPTURE CROSS SECTION", result.getComments());
                assertNotNull(result.getReference());
                assertEquals(1972, result.getReference().getReferenceDate().getYear());
                assertEquals("ORL", result.getInstituteCode().getCindaCode());
                // After the single result the iterator must be exhausted, which agrees with count
                // 1.
                assertFalse(results.hasNext());
            }
            finally
            {
                results.close();
            }
        }
        finally
        {
            base.shutdown();
        }
    }

    /**
     * Runs CindaDiff.main on the two paths and returns what it printed, captured through an
     * auto-flushing UTF-8 PrintStream. The original System.out is restored in finally even if main
     * throws.
     */
    private static String cindaDiff(File left, File right) throws Exception
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try
        {
            CindaDiff.main(new String[] { left.getPath(), right.getPath() });
        }
        finally
        {
            System.setOut(stdout);
        }
        return captured.toString("UTF-8");
    }

    @Test
    public void cindaDiffComparesTheLastPairOfLines() throws Exception
    {
        // the Pu-239 line (Z=94) comes last in key order; only its comment differs
        File left = ExforFamilyFixture.copyResource(RESOURCE, tmp.getRoot());
        File right = new File(tmp.getRoot(), "last_revised.cin");
        String text = new String(Files.readAllBytes(left.toPath()), StandardCharsets.US_ASCII);
        // The four trailing spaces become " BIS", so the line keeps its length and every fixed
        // column stays in place.
        Files.write(right.toPath(), text.replace("JONES+ CAPTURE CROSS SECTION    ", "JONES+ CAPTURE CROSS SECTION BIS")
                .getBytes(StandardCharsets.US_ASCII));
        String out = cindaDiff(left, right);
        // The pair compared last must still be reported, which shows up as a "> " line carrying
        // the revised comment.
        assertTrue(out, out.contains("> ") && out.contains("JONES+ CAPTURE CROSS SECTION BIS"));
        assertFalse(out, out.contains("entry "));
    }

    @Test
    public void cindaDiffPrintsTheDifference() throws Exception
    {
        File left = ExforFamilyFixture.copyResource(RESOURCE, tmp.getRoot());
        File right = ExforFamilyFixture.copyResource(RESOURCE_MODIFIED, tmp.getRoot());
        // This is the same capture the cindaDiff helper does, written inline.
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try
        {
            CindaDiff.main(new String[] { left.getPath(), right.getPath() });
        }
        finally
        {
            System.setOut(stdout);
        }
        String out = captured.toString("UTF-8");
        int iLeft = -1;
        int iRight = -1;
        // Splitting on \r?\n accepts both Windows and Unix line ends in the captured output.
        for (String l : out.split("\\r?\\n"))
        {
            if (l.startsWith("< ") && l.contains("SMITH+ FISSION CROSS SECTION "))
            {
                // indexOf gives the offset of the line's first occurrence in the whole output, so
                // the later check iRight > iLeft means the old line is printed before the new one.
                iLeft = out.indexOf(l);
                assertFalse(l, l.contains("REVISED"));
            }
            if (l.startsWith("> ") && l.contains("SMITH+ FISSION CROSS SECTION REVISED"))
            {
                iRight = out.indexOf(l);
            }
            // The DUPONT+ line is the same in both files, so neither side of the diff may report
            // it.
            assertFalse("unchanged line reported: " + l, (l.startsWith("< ") || l.startsWith("> ")) && l.contains("DUPONT+"));
        }
        assertTrue(out, iLeft >= 0);
        assertTrue(out, iRight > iLeft);
    }
}
