/*
 * Builds ENDF tapes as text with fixed-column helpers and parses them with ENDF_Filter over an
 * ENDF_InputStream. The filter reports to four anonymous sinks held in fields: put records go to
 * puts, errors and exceptions to problems, and new materials to materials, while statistics,
 * progress, messages and warnings are dropped. JUnit creates a new instance for each test, so
 * these lists start empty every time. The tests then check the parsed objects: a TAB1 cross
 * section evaluated at and between its points, an MF8 decay spectrum, two MF6 distributions
 * evaluated at (E, E', mu), and the error raised by a bad HEAD field.
 */
package org.brametro.janis.format.endf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.decay.DecayContinuousSpectrum;
import org.brametro.janis.format.endf.data.energyangledistrib.AbstractEnergyAngleDistribution;
import org.brametro.janis.format.endf.data.energyangledistrib.ProductEnergyAngleDistribution;
import org.brametro.janis.format.endf.filters.ENDF_InputStream;
import org.junit.Test;

/**
 * A hand-made tape (TPID, MF1/MT451 with a directory, MF3/MT102 as a TAB1 with a lin-lin and a
 * log-log range, FEND/MEND/TEND) parsed by {@link ENDF_Filter}: the cross section comes out with
 * the file's values and the interpolation laws, and a malformed record is reported with its line.
 * Tapes of one section give an MF8 decay spectrum and MF6 energy-angle distributions.
 */
public class ENDF_FilterTest {

    /**
     * This MAT number is written in every record of the material on the MF3 tape.
     */
    private static final int MAT = 125;

    private static String line(String body, int mat, int mf, int mt, int ns) {
        // Builds one 80-column ENDF line: 66 left-aligned data columns, then MAT in 4, MF in 2, MT
        // in 3 and the sequence number in 5 columns. For example, line("x", 125, 3, 102, 1) gives
        // "x" padded to 66 characters followed by " 125", " 3", "102" and "    1".
        return String.format("%-66s%4d%2d%3d%5d", body, mat, mf, mt, ns);
    }

    private static String cont(String c1, String c2, String l1, String l2, String n1, String n2) {
        // Builds the 66 data columns of a CONT or HEAD record from six right-aligned 11-character
        // fields. The values are passed as text, so a field can carry something unreadable such as
        // "x".
        return String.format("%11s%11s%11s%11s%11s%11s", c1, c2, l1, l2, n1, n2);
    }

    /**
     * Builds integer fields, each right-aligned in 11 columns, as an interpolation table uses
     * them; for example, ints(2, 2, 3, 5) means NBT 2 with INT 2, then NBT 3 with INT 5.
     */
    private static String ints(int... values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) {
            sb.append(String.format("%11d", v));
        }
        return sb.toString();
    }

    private static String dir(int mf, int mt, int nc, int mod) {
        // Builds an MF1/MT451 directory entry: two blank 11-column fields, then MF, MT, the record
        // count NC and MOD.
        return String.format("%22s%11d%11d%11d%11d", "", mf, mt, nc, mod);
    }

    /**
     * The tape; the L1 field of the MF3 HEAD record (line 13) is replaced by the given text.
     */
    private static String tape(String mf3HeadL1) {
        // Builds the third descriptive text line at fixed widths: four dashes, an 18-column field,
        // a 22-column field, then the revision.
        String thirdText = String.format("----%-18s%-22s%s", "ENDF/B-TEST", "MATERIAL  125", "REVISION 1");
        String[] lines = {
            line(" hand-made tape", 1, 0, 0, 0),
            // MF1/MT451
            line(cont(" 1.001000+3", " 9.991673-1", "-1", "0", "0", "1"), MAT, 1, 451, 1),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "6"), MAT, 1, 451, 2),
            line(cont(" 1.000000+0", " 2.000000+7", "0", "0", "10", "7"), MAT, 1, 451, 3),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "3", "2"), MAT, 1, 451, 4),
            line("  1-H -  1 TEST       EVAL-JAN24 C1", MAT, 1, 451, 5),
            line(" test material", MAT, 1, 451, 6),
            line(thirdText, MAT, 1, 451, 7),
            line(dir(1, 451, 9, 0), MAT, 1, 451, 8),
            line(dir(3, 102, 4, 0), MAT, 1, 451, 9),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "0"), MAT, 1, 0, 99999),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "0"), MAT, 0, 0, 0),
            // MF3/MT102: points (1,10) (3,20) (300,2), lin-lin up to point 2, log-log after
            line(cont(" 1.001000+3", " 9.991673-1", mf3HeadL1, "0", "0", "0"), MAT, 3, 102, 1),
            line(cont(" 2.224648+6", " 2.224648+6", "0", "0", "2", "3"), MAT, 3, 102, 2),
            line(ints(2, 2, 3, 5), MAT, 3, 102, 3),
            line(" 1.000000+0 1.000000+1 3.000000+0 2.000000+1 3.000000+2 2.000000+0", MAT, 3, 102, 4),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "0"), MAT, 3, 0, 99999),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "0"), MAT, 0, 0, 0),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "0"), 0, 0, 0, 0),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "0"), -1, 0, 0, 0),
        };
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            // Every line ends with '\n', the last one included.
            sb.append(l).append('\n');
        }
        return sb.toString();
    }

    /**
     * Pairs the refs and the data from a single put call.
     */
    private static final class Put {
        final AbsoluteRefs refs;
        final Data data;

        Put(AbsoluteRefs refs, Data data) {
            this.refs = refs;
            this.data = data;
        }
    }

    private final List<Put> puts = new ArrayList<>();
    private final List<String> problems = new ArrayList<>();
    private final List<MaterialId> materials = new ArrayList<>();

    private final FormatFilterOutput output = new FormatFilterOutput() {
        @Override
        public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) {
            // Only refs and data are kept; formatRefs and location are ignored.
            puts.add(new Put(refs, data));
        }

        @Override
        public ArcDicProvider getDicProvider() {
            return null;
        }
    };

    private final FormatFilterLogger logger = new FormatFilterLogger() {
        @Override
        public void error(String message, FormatRefs formatRefs, Position position) {
            // Error messages are kept as text so tests can check how many there are and what they
            // say.
            problems.add(message);
        }

        @Override
        public void exception(Throwable t) {
            // String.valueOf gives the Throwable's toString, meaning its class name and message.
            problems.add(String.valueOf(t));
        }

        @Override
        public void exception(Throwable t, FormatRefs formatRefs, Position position) {
            problems.add(String.valueOf(t));
        }

        @Override
        public void message(String message) {
        }

        @Override
        public void warning(String messageType, String messageDetail, FormatRefs formatRefs, Position position) {
        }
    };

    private final FormatFilterStatistics statistics = new FormatFilterStatistics() {
        @Override
        public void extrema(String key, double value, FormatRefs formatRefs) {
        }

        @Override
        public void statistic(String keyType, String keyDetail, FormatRefs formatRefs) {
        }

        @Override
        public void sum(String key, int nb) {
        }
    };

    private final FormatFilterNotification notification = new FormatFilterNotification() {
        @Override
        public void bytesRead(long bytesRead) {
        }

        @Override
        public void newMaterial(MaterialId materialId) {
            // Every newMaterial call is recorded, so a test can assert that exactly one material
            // was announced.
            materials.add(materialId);
        }

        @Override
        public void newMaterialZAUnknown() {
        }

        @Override
        public void endMaterial() {
        }

        @Override
        public void newPart(String label) {
        }

        @Override
        public void newSubpart(String label) {
        }
    };

    private void parse(String text) throws Exception {
        InputStream is = new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
        new ENDF_Filter(new ENDF_InputStream(is, new Position(is))).parse(output, logger, statistics, notification);
    }

    @Test
    public void crossSectionComesOutWithTheFileValues() throws Exception {
        // Passing "0" gives the MF3 HEAD a readable L1 field, so no problem should be logged.
        parse(tape("0"));
        assertTrue(problems.toString(), problems.isEmpty());
        // ZA 1.001000+3 in the HEAD is 1001, and with ZA = 1000 Z + A this gives Z = 1 and A = 1.
        assertEquals(1, materials.size());
        IsotopeMaterialId h1 = (IsotopeMaterialId) materials.get(0);
        assertEquals(1, h1.getZ());
        assertEquals(1, h1.getA());

        ENDF_CrossSection capture = null;
        for (Put put : puts) {
            // Every cross section among the puts must be CROSS with MT 102, and the last one found
            // is the one kept.
            if (put.data instanceof ENDF_CrossSection) {
                assertEquals(CategoryId.CROSS, put.refs.getCategoryId());
                assertEquals(102, ((ReactionId) put.refs.getDatablockId()).getMT());
                capture = (ENDF_CrossSection) put.data;
            }
        }
        assertTrue("no MF3 cross section in " + puts.size() + " outputs", capture != null);
        // QI comes from the second field of the TAB1 record, 2.224648+6.
        assertEquals(2224648.0, capture.getQI().doubleValue(), 0);

        ENDF_Tabulated1 f = (ENDF_Tabulated1) capture.getFunction();
        // At the tabulated energies the function returns the file's values exactly.
        assertEquals(10.0, f.getY(1.0), 1e-12);
        assertEquals(20.0, f.getY(3.0), 1e-12);
        assertEquals(2.0, f.getY(300.0), 1e-12);
        // lin-lin between (1,10) and (3,20)
        assertEquals(15.0, f.getY(2.0), 1e-12);
        // log-log between (3,20) and (300,2): 20 (x/3)^(-1/2)
        assertEquals(20.0 / Math.sqrt(10.0), f.getY(30.0), 1e-9);
    }

    /**
     * A record of zeros used for SEND, FEND, MEND and TEND; those lines differ only in MAT, MF, MT
     * and the sequence number.
     */
    private static final String END = cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "0");

    /**
     * A tape of Fe56 in the given sublibrary with one section, given by the text of its records.
     */
    private static String tape(int nsub, int mf, int mt, String... records) {
        // Builds a tape for MAT 2631 with ZA 26056 and AWR 55.454. The third CONT carries NSUB,
        // and the directory lists MF1/MT451 and the one section, with records.length as its record
        // count. The records follow, each written with sequence number 1.
        List<String> lines = new ArrayList<>(Arrays.asList(line(" tape", 1, 0, 0, 0),
            line(cont(" 2.605600+4", " 5.545400+1", "-1", "0", "0", "1"), 2631, 1, 451, 1),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "0", "6"), 2631, 1, 451, 2),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", String.valueOf(nsub), "1"), 2631, 1, 451, 3),
            line(cont(" 0.000000+0", " 0.000000+0", "0", "0", "1", "2"), 2631, 1, 451, 4),
            line(" 26-Fe- 56 TEST", 2631, 1, 451, 5), line(dir(1, 451, 7, 0), 2631, 1, 451, 6),
            line(dir(mf, mt, records.length, 0), 2631, 1, 451, 7), line(END, 2631, 1, 0, 99999), line(END, 2631, 0, 0, 0)));
        for (String record : records) {
            lines.add(line(record, 2631, mf, mt, 1));
        }
        lines.addAll(Arrays.asList(line(END, 2631, mf, 0, 99999), line(END, 2631, 0, 0, 0), line(END, 0, 0, 0, 0), line(END, -1, 0, 0, 0)));
        // The lines are joined with '\n' and a final '\n' is added, so this tape ends the same way
        // the other builder's does.
        return String.join("\n", lines) + "\n";
    }

    @Test
    public void decaySpectrumWithCovariancesIsReadWhole() throws Exception {
        String zero = " 0.000000+0 0.000000+0 0.000000+0 0.000000+0 0.000000+0 0.000000+0";
        // NSUB 4, MF8 MT457. The test passes only if every record, including the covariance LIST
        // after the LCOV=1 TAB1, is read with no problem logged and a DecayContinuousSpectrum is
        // put.
        parse(tape(4, 8, 457, cont(" 2.605600+4", " 5.545400+1", "0", "0", "1", "1"),
            cont(" 0.000000+0", " 0.000000+0", "0", "0", "6", "0"), zero,
            cont(" 0.000000+0", " 1.000000+0", "0", "0", "6", "0"), zero,
            // beta- spectrum, continuous only (LCON=1)
            cont(" 0.000000+0", " 1.000000+0", "1", "0", "6", "0"),
            " 0.000000+0 0.000000+0 5.000000+5 0.000000+0 1.000000+0 0.000000+0",
            // the TAB1 with LCOV=1, then its covariance LIST
            cont(" 1.000000+0", " 0.000000+0", "0", "1", "1", "2"), ints(2, 2),
            " 0.000000+0 1.000000-6 1.000000+6 1.000000-6",
            cont(" 0.000000+0", " 0.000000+0", "0", "2", "4", "2"),
            " 0.000000+0 1.000000-2 1.000000+6 1.000000-2"));
        assertTrue(problems.toString(), problems.isEmpty());
        boolean spectrum = false;
        for (Put put : puts) {
            // The OR runs over every put, so the spectrum may appear at any position in the list.
            spectrum |= put.data instanceof DecayContinuousSpectrum;
        }
        assertTrue(spectrum);
    }

    /**
     * The value at (E, E', mu) of the continuous distribution of the MF6 product last read.
     */
    private double lastDistribution(double e, double ep, double mu) {
        assertTrue(problems.toString(), problems.isEmpty());
        // The last put must be the ProductEnergyAngleDistribution of the single MF6 product, and
        // its distribution part is fetched through AbstractEnergyAngleDistribution.ID. If the last
        // put has another type, the cast throws.
        Function f = ((AbstractEnergyAngleDistribution) ((ProductEnergyAngleDistribution) puts.get(puts.size() - 1).data)
            .getData(AbstractEnergyAngleDistribution.ID)).getFunction();
        // The Parameters are built from the function's own variables, and E, E' and mu are set
        // before getY.
        Parameters p = new Parameters(f.getVariables());
        p.setValue(Variable.E, e);
        p.setValue(Variable.E_PRIME, ep);
        p.setValue(Variable.MU, mu);
        return f.getY(p);
    }

    @Test
    public void tabulatedAngularDistributionIsF0TimesP() throws Exception {
        // MF6 LAW=1 LANG=12: f0 = 1 and the isotropic p(mu) = 0.5 at two E' and two E
        String mu = " 0.000000+0 1.000000+0-1.000000+0 5.000000-1 1.000000+0 5.000000-1";
        String muE2 = " 2.000000+5 1.000000+0-1.000000+0 5.000000-1 1.000000+0 5.000000-1";
        // NSUB 10, MF6 MT16, one product with yield 2 at 1 and 2 MeV. The TAB2 holds two incident
        // energies, and each row is E', f0 = 1, then (mu, p) = (-1, 0.5) and (1, 0.5). At E =
        // 1.5E+6, E' = 1E+5 and mu = 0.3 every neighbour gives f0 p = 0.5, so whatever the
        // interpolation the value must be 0.5.
        parse(tape(10, 6, 16, cont(" 2.605600+4", " 5.545400+1", "0", "2", "1", "0"),
            cont(" 1.000000+0", " 1.000000+0", "0", "1", "1", "2"), ints(2, 2), " 1.000000+6 2.000000+0 2.000000+6 2.000000+0",
            cont(" 0.000000+0", " 0.000000+0", "12", "2", "1", "2"), ints(2, 2),
            cont(" 0.000000+0", " 1.000000+6", "0", "4", "12", "2"), mu, muE2,
            cont(" 0.000000+0", " 2.000000+6", "0", "4", "12", "2"), mu, muE2));
        assertEquals(0.5, lastDistribution(1.5e6, 1.0e5, 0.3), 1e-12);
    }

    @Test
    public void kalbachMannSlopeTakesTheEmissionChannelEnergy() throws Exception {
        // MF6 LAW=1 LANG=2 of Fe56(n,2n), r = 0: f(mu=1) / f(mu=0) = cosh(a)
        String ep = " 0.000000+0 1.000000-6 0.000000+0 1.000000+6 1.000000-6 0.000000+0";
        // The same product layout with LANG 2. Each row is (E', f0, r), with f0 = 1E-6 at both E'
        // and r = 0, at incident energies of 10 and 20 MeV.
        parse(tape(10, 6, 16, cont(" 2.605600+4", " 5.545400+1", "0", "2", "1", "0"),
            cont(" 1.000000+0", " 1.000000+0", "0", "1", "1", "2"), ints(2, 2), " 1.000000+7 2.000000+0 2.000000+7 2.000000+0",
            cont(" 0.000000+0", " 0.000000+0", "2", "2", "1", "2"), ints(2, 2),
            cont(" 0.000000+0", " 1.000000+7", "0", "1", "6", "2"), ep,
            cont(" 0.000000+0", " 2.000000+7", "0", "1", "6", "2"), ep));
        // a of the systematics with Sa = 9.9579 MeV, Sb = 20.5162 MeV and the emission channel
        // energy eps_b = E' (AWR_B + AWR_b) / AWR_B
        assertEquals(Math.cosh(0.9232013), lastDistribution(1.0e7, 5.0e5, 1.0) / lastDistribution(1.0e7, 5.0e5, 0.0), 1e-6);
    }

    @Test
    public void malformedRecordIsReportedWithItsLine() throws Exception {
        // "x" in the L1 field of the MF3 HEAD cannot be read as an integer.
        parse(tape("x"));
        assertEquals(problems.toString(), 1, problems.size());
        assertTrue(problems.get(0), problems.get(0).contains("At line 13"));
        for (Put put : puts) {
            assertTrue(!(put.data instanceof ENDF_CrossSection));
        }
    }
}
