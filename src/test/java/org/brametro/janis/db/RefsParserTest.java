/*
 * Parses refs from argument lists, one argument per tree level, and prints them back. It checks
 * the absolute and relative forms, wildcards, sets, sorting, ancestry and refused levels. The
 * parser consults the settings first for connections, so each test points user.home at a temporary
 * folder and initializes the settings, then restores the old home afterwards.
 */
package org.brametro.janis.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.UnknownJanisIdException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Refs as the command line gives them (one argument a level) and as the program prints them.
 */
public class RefsParserTest {

    /**
     * This connection is given in external form: a type, then key=value pairs. Printed refs show
     * only its label, Base1.
     */
    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String oldHome;

    @Before
    public void setUp() {
        oldHome = System.getProperty("user.home");
        // The home is redirected before setupSettings runs, so the settings are set up in the
        // temporary folder.
        System.setProperty("user.home", home.getRoot().getPath());
        // the parser looks the connection up among those of the settings first
        JanisSettingsInitializer.setupSettings();
    }

    @After
    public void restoreHome() {
        // The real home is restored so that later tests are unaffected.
        System.setProperty("user.home", oldHome);
    }

    @Test
    public void absoluteRefsCodeParsesAndPrintsBack() throws Exception {
        List<String> args = Arrays.asList(CONNECTION, "N", "LIB", "CS", "FE56", "MT1", "computed:Sum");
        AbsoluteRefs refs = RefsParser.parseAbsoluteRefs(args);
        // There are seven levels: connection, data type, data set, category, material, block and
        // data id.
        assertEquals(7, refs.length());
        assertTrue(refs.isAbsolute());
        assertEquals(new DataFunctionComputed.Id("Sum"), refs.getDataId());
        assertEquals("Base1 N LIB CS FE56 MT1 computed:Sum", refs.toCodeString());
        // codeRelativesRefs joins the same codes with the given separator.
        assertEquals("Base1|N|LIB|CS|FE56|MT1|computed:Sum", RefsParser.codeRelativesRefs(refs, "|"));

        // the relative form (no connection) reads back to the same refs
        List<String> relArgs = Arrays.asList("", "N", "LIB", "CS", "FE56", "MT1", "computed:Sum");
        RelativesRefs rel = RefsParser.parseRelativesRefs(relArgs);
        // An empty first argument means no connection, which prints as an empty field.
        assertEquals("|N|LIB|CS|FE56|MT1|computed:Sum", RefsParser.codeRelativesRefs(rel, "|"));
        // Filling the missing connection in from refs gives back refs.
        assertEquals(refs, rel.computeAbsoluteRefs(refs));
    }

    @Test
    public void wildcardsMakeRelativeRefs() throws Exception {
        // Each # is a wildcard, so its level stays null and the refs are not absolute.
        RelativesRefs rel = RefsParser.parseRelativesRefs(new String[] { "#", "N", "#", "CS" });
        assertNull(rel.getConnectionId());
        assertNull(rel.getDatasetId());
        assertEquals(4, rel.length());
        assertFalse(rel.isAbsolute());
        assertEquals("# N # CS", rel.toCodeString());
        // printed code reads back the same
        assertEquals(rel, RefsParser.parseRelativesRefs(rel.toCodeString().split(" ")));

        RelativesRefsSet set = RefsParser.parseRelativesRefsSet(
                Arrays.asList("", "N", "!", "", "P", "LIB").iterator());
        assertEquals(2, set.size());
    }

    @Test
    public void unknownLevelsAreRefused() {
        try {
            // nolabel is neither a connection label in the settings nor a valid external form.
            RefsParser.parseAbsoluteRefs(Arrays.asList("nolabel", "N"));
            fail("a connection neither in the settings nor an external form");
        } catch (UnknownJanisIdException e) {
            // expected
        }
        try {
            // The last level must decode as a data id, which "no data id" does not.
            RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "FE56", "MT1", "no data id"));
            fail("unknown data id");
        } catch (UnknownJanisIdException e) {
            // expected
        }
    }

    @Test
    public void refsSortLevelByLevel() throws Exception {
        AbsoluteRefs mt2 = RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "FE56", "MT2"));
        AbsoluteRefs mt1 = RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "FE56", "MT1"));
        // The parent of the MT1 refs is the material-level refs.
        AbsoluteRefs fe56 = mt1.getParentAbsoluteRefs();
        AbsoluteRefs sum = RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "FE56", "MT1", "computed:Sum"));
        SortedSet<AbsoluteRefs> sorted = new TreeSet<AbsoluteRefs>(Arrays.asList(mt2, sum, fe56, mt1));
        // A parent sorts before its children, and a child sorts before the next sibling, giving
        // FE56, MT1, its data Sum, then MT2.
        assertEquals(Arrays.asList(fe56, mt1, sum, mt2), Arrays.asList(sorted.toArray(new AbsoluteRefs[0])));
        assertTrue(sum.isChildOf(mt1));
        assertTrue(sum.isDescendantOf(fe56));
    }

    @Test
    public void naturalAndGroundStateMaterialsAreRead() throws Exception {
        // "HE0" is natural helium, "FE56G" the ground state of iron 56
        assertEquals(new NaturalMaterialId(2), RefsParser.parseRelativesRefs(new String[] { "", "N", "LIB", "CS", "HE0" }).getMaterialId());
        // The trailing G parses to the same material as IsotopeMaterialId(26, 30, 0).
        assertEquals(new IsotopeMaterialId(26, 30, 0), RefsParser.parseRelativesRefs(new String[] { "", "N", "LIB", "CS", "FE56G" }).getMaterialId());
    }
}
