/*
 * Exercises dictionary providers: the shipped dictionaries returned for a null path, and providers
 * read from a folder or from a zip of tab-separated dictionary files. Files are named dict.NNN,
 * where the number is the dictionary number, as dict.016 gives dictionary 16. Malformed content
 * surfaces as an IllegalStateException wrapping an ArcDicException, and a path that is neither a
 * folder nor a zip is refused with IllegalArgumentException.
 */
package org.brametro.janis.data.dictionaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.KeywordCode;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArcDicProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void shippedDictionariesGiveTheCodes() {
        // A null path selects the dictionaries shipped with the program.
        ArcDicProvider provider = ArcDicProviderFactory.getArcDicProvider(null);
        // An institute code splits into an area number, a country and a three-letter code: "2FR
        // SAC" gives area 2, country FR and SAC.
        InstituteCode saclay = provider.getInstituteCodes().getInstituteCode("2FR SAC");
        assertEquals("FR", saclay.getCountryCode());
        assertEquals(2, saclay.getAreaCode());
        assertEquals("SAC", saclay.getCindaCode());

        KeywordCode facility = provider.getKeywordCodes().getKeywordCode("FACILITY");
        // FACILITY refers to a dictionary of its own, whereas TITLE, checked below, does not.
        assertTrue(facility.hasDictionary());
        // the codes of that keyword are typed by their dictionary
        assertTrue(provider.getDictionary(facility.getDictionaryCode()).getEntryAdapter("CYCLO") instanceof
                org.brametro.janis.data.dictionaries.institutes.FacilityCode);
        assertFalse(provider.getKeywordCodes().getKeywordCode("TITLE").hasDictionary());
        // The status is read from the entry itself; here the keyword is expected to be obsolete.
        assertEquals(ArcDicEntryStatus.OBS, provider.getKeywordCodes().getEntry("EXP-DATE").getEntryStatusCode());
        // An unknown key returns null instead of throwing.
        assertNull(provider.getKeywordCodes().getEntryAdapter("NO-SUCH"));
    }

    @Test
    public void uncertaintyHeadingsBelongToTheirMainHeading() {
        DataHeadingCode errT = ArcDicResourceProvider.INSTANCE.getDataHeadingCodes().getDataHeadingCode("ERR-T");
        DataHeadingCode data = ArcDicResourceProvider.INSTANCE.getDataHeadingCodes().getDataHeadingCode("DATA");
        // ERR-T is an uncertainty heading of variable type '9' that can attach to DATA, while
        // DATA's only main heading candidate is itself.
        assertEquals('9', errT.getVariableType());
        assertTrue(errT.getMainHeadingCandidates().contains(data));
        assertEquals(1, data.getMainHeadingCandidates().size());
        assertSame(data, data.getMainHeadingCandidates().get(0));
        assertTrue(data.isDependantVariable());
        assertTrue(ArcDicResourceProvider.INSTANCE.getDataHeadingCodes().getDataHeadingCode("EN").isIndependantVariable());
        // MISC is expected to require a MISC_COL column, and DATA is not.
        assertTrue(DataHeadingCode.predicateRequireMISC_COL().test(
                ArcDicResourceProvider.INSTANCE.getDataHeadingCodes().getDataHeadingCode("MISC")));
        assertFalse(DataHeadingCode.predicateRequireMISC_COL().test(data));
    }

    private static void write(File f, String text) throws IOException {
        // UTF-8 is named explicitly so the written bytes do not depend on the platform's default
        // encoding.
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(text);
        w.close();
    }

    @Test
    public void folderAndZipDictionariesAreRead() throws Exception {
        File dicts = folder.newFolder("dicts-2024-01-15");
        // APRVD has an empty status column, and OLD has status OBS.
        write(new File(dicts, "dict.016"), "# status\nAPRVD\tApproved by author\t\t20240101\nOLD\tOld\tOBS\t\n");
        ArcDicProvider fromFolder = ArcDicProviderFactory.getArcDicProvider(dicts.getPath());
        assertTrue(fromFolder.hasDictionary(16));
        assertFalse(fromFolder.hasDictionary(2));
        assertEquals("Approved by author", fromFolder.getDictionary(16).getEntryAdapter("APRVD").getExpansion());
        // The empty status column is read as TRA.
        assertEquals(ArcDicEntryStatus.TRA, fromFolder.getRawDictionary(16).getEntry("APRVD").getEntryStatusCode());
        // The OBS status marks the entry as rarely used.
        assertTrue(fromFolder.getDictionary(16).getEntryAdapter("OLD").isRarelyUsed());

        File zip = new File(folder.getRoot(), "dicts.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The entry path keeps the folder name, as in the folder case above.
        out.putNextEntry(new ZipEntry("dicts-2024-01-15/dict.003"));
        // Dictionary 3 holds institutes, and the area field of this line is read back as 2.
        out.write("2FR\tFR\t2\tFR\tFrance\n".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        ArcDicProvider fromZip = ArcDicProviderFactory.getArcDicProvider(zip.getPath());
        assertEquals(2, fromZip.getInstituteCodes().getInstituteCode("2FR").getAreaCode());
        try {
            // Asking for a dictionary the source lacks throws IllegalArgumentException rather than
            // returning null.
            fromZip.getRawDictionary(2);
            fail("dictionary 2 is not in the zip");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void badLinesAndPathsAreRefused() throws Exception {
        File dicts = folder.newFolder("bad");
        // This dictionary 2 line has a field that is expected to be numeric and is not.
        write(new File(dicts, "dict.002"), "TITLE\tone\t0\tTitle\n");
        try {
            ArcDicProviderFactory.getArcDicProvider(dicts.getPath()).getRawDictionary(2);
            fail("intern must be a number");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof ArcDicException);
        }
        // The second key, written after a leading space, repeats A, so the dictionary is refused
        // for a duplicate key.
        write(new File(dicts, "dict.016"), "A\tx\n A\ty\n");
        try {
            ArcDicProviderFactory.getArcDicProvider(dicts.getPath()).getRawDictionary(16);
            fail("duplicate key");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof ArcDicException);
        }
        try {
            // A plain dictionary file is neither a folder nor a zip, so the factory refuses it.
            ArcDicProviderFactory.getArcDicProvider(new File(dicts, "dict.016").getPath());
            fail("neither a folder nor a zip file");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
}
