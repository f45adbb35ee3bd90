/*
 * Builds a minimal ENDF tape for material 125 as text, imports it into a temporary serialized base
 * and reads back the MF33 covariance matrix of MT1 against itself. readMT1Matrix takes the MT2
 * covariance section as text, so each test supplies its own MT2 while MT1 (the NC sum of MT2 and
 * MT102) and MT102 stay fixed. The opened connection is stored in a field so the @After method can
 * shut it down even when an assertion fails.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.serialized.SerializedBaseId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An MF33 where MT1 = MT2 + MT102 is given as NC LTY=0, the partials as NI LB=5 blocks on the
 * groups [1e-5, 1e3] and [1e3, 2e7] eV, their cross sections flat (2 b and 3 b), read as a data
 * window reads a file.
 */
public class CovarianceMatrixComponentNC_LTY0Test
{
    /**
     * A fresh folder for each test, holding the tape, the base directory and the log folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by readMT1Matrix and left null if a test fails before opening, which shutdown checks.
     */
    private JanisReadConnection connection;

    /**
     * Right-aligns each field in 11 columns, the ENDF field width, so six fields fill the 66 data
     * columns.
     */
    private static String r(String... fields)
    {
        StringBuilder sb = new StringBuilder();
        for (String f : fields)
        {
            sb.append(String.format("%11s", f));
        }
        return sb.toString();
    }

    /**
     * Puts a HEAD record (ZA 1001.0, AWR 0.9991673, N2 as given) before the records and a SEND
     * record with MT 0 after them, all on MAT 125.
     */
    private static String section(int mf, int mt, String n2, String... records)
    {
        StringBuilder sb = new StringBuilder(line(r("1001.0", "0.9991673", "0", "0", "0", n2), 125, mf, mt));
        for (String record : records)
        {
            sb.append(line(record, 125, mf, mt));
        }
        return sb.append(line(END, 125, mf, 0)).toString();
    }

    /**
     * Pads the body to 66 columns, then appends MAT, MF, MT and a sequence number in widths 4, 2,
     * 3 and 5, giving 80 columns; the sequence number is always 1.
     */
    private static String line(String body, int mat, int mf, int mt)
    {
        return String.format("%-66s%4d%2d%3d%5d\n", body, mat, mf, mt, 1);
    }

    /**
     * An MF3 TAB1 with one lin-lin region (INT 2) and two points at 1e-5 and 2e7 eV, both at
     * sigma, so the cross section is flat over the whole range.
     */
    private static String xs(int mt, String sigma)
    {
        return section(3, mt, "0", r("0.0", "0.0", "0", "0", "1", "2"), r("2", "2"), r("1.0-5", sigma, "2.0+7", sigma));
    }

    /**
     * LIST header with LS 1, LB 5, NT 6 and NE 3: three energy bounds, then the upper triangle of
     * the 2x2 group matrix, for example 0.04, 0.0 and 0.09 for MT102.
     */
    private static final String LB5 = r("0.0", "0.0", "1", "5", "6", "3");

    /**
     * A record of zeros, used as the LTY 0 header and as the body of the SEND, FEND, MEND and TEND
     * lines.
     */
    private static final String END = r("0.0", "0.0", "0", "0", "0", "0");

    private CovarianceMatrix readMT1Matrix(String mt2) throws Exception
    {
        // Tape order: identification line, MF1/MT451 with its directory, FEND, the three MF3
        // sections, FEND, MF33 for MT1, MT2 and MT102, FEND, MEND (MAT 0) and TEND (MAT -1). MT1
        // is an NC subsection with LTY 0 and coefficient 1.0 on both MT2 and MT102.
        String tape = line(" tape", 1, 0, 0)
            + section(1, 451, "0", r("0.0", "0.0", "0", "0", "0", "6"), r("1.0", "2.0+7", "0", "0", "10", "7"),
                r("0.0", "0.0", "0", "0", "3", "7"), "  1-H -  1 TEST", " test", "----TEST", r("", "", "1", "451", "14", "0"),
                r("", "", "3", "1", "4", "0"), r("", "", "3", "2", "4", "0"), r("", "", "3", "102", "4", "0"), r("", "", "33", "1", "6", "0"),
                r("", "", "33", "2", "9", "0"), r("", "", "33", "102", "5", "0"))
            + line(END, 125, 0, 0) + xs(1, "5.0") + xs(2, "2.0") + xs(102, "3.0") + line(END, 125, 0, 0)
            + section(33, 1, "1", r("0.0", "0.0", "0", "1", "1", "0"), END,
                r("1.0-5", "2.0+7", "0", "0", "4", "2"), r("1.0", "2.0", "1.0", "102.0"))
            + mt2 + section(33, 102, "1", r("0.0", "0.0", "0", "102", "0", "1"), LB5, r("1.0-5", "1.0+3", "2.0+7", "0.04", "0.0", "0.09"))
            + line(END, 125, 0, 0) + line(END, 0, 0, 0) + line(END, -1, 0, 0);
        File file = tmp.newFile("h1.endf");
        // ENDF is plain text, and US_ASCII writes it one byte per character.
        Files.write(file.toPath(), tape.getBytes(StandardCharsets.US_ASCII));
        SerializedBaseId baseId = new SerializedBaseId("h1", new File(tmp.getRoot(), "base"), true);
        ImportParameters parameters = new ImportParameters();
        parameters.setCommonFormat(ENDF_FormatId.INSTANCE);
        parameters.addFile(new ImportFileParametersFile(file));
        parameters.setBaseId(baseId);
        parameters.setCommonEvaluationsName("TEST");
        parameters.setMonoThreaded(true);
        parameters.setLogPath(tmp.newFolder("log").getPath());
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        assertTrue(engine.wasSuccessfull());
        connection = baseId.openConnection();
        // Each AbsoluteRefs adds one level to the one it wraps: base, incident-neutron data, the
        // TEST evaluation set named in the import parameters, cross sections, MAT 125, reaction 1
        // and its covariance data.
        AbsoluteRefs refs = new AbsoluteRefs(new AbsoluteRefs(new AbsoluteRefs(new AbsoluteRefs(new AbsoluteRefs(new AbsoluteRefs(
            new AbsoluteRefs(baseId), DataTypeId.INTER_NEUTRON), new DataSetId("TEST")), CategoryId.CROSS), new MATMaterialId(125)),
            new ReactionId(1)), ENDF_CovariancesData.ID);
        // Id of MF33 MT1 of MAT 125 against itself.
        return (CovarianceMatrix) connection.getJanisNode(new AbsoluteRefs(refs, new CovarianceMatrix.Id(125, 33, 1, 0, 125, 33, 1, 0, null, null)));
    }

    @After
    public void shutdown() throws Exception
    {
        if (connection != null)
        {
            connection.shutdown();
        }
    }

    @Test
    public void derivedVarianceIsTheSumOfThePartialsCovariances() throws Exception
    {
        // MT2 has two subsections: MT2 against itself (0.01, 0.002, 0.04) and an LS 0 block
        // against MT102, whose four values fill the whole 2x2 matrix; the last value, 0.01, is for
        // [1e3, 2e7] against itself.
        CovarianceMatrix matrix = readMT1Matrix(section(33, 2, "2", r("0.0", "0.0", "0", "2", "0", "1"), LB5,
            r("1.0-5", "1.0+3", "2.0+7", "0.01", "0.002", "0.04"), r("0.0", "0.0", "0", "102", "0", "1"),
            r("0.0", "0.0", "0", "5", "7", "3"), r("1.0-5", "1.0+3", "2.0+7", "0.005", "0.0", "0.0"), r("0.01")));
        assertTrue(matrix.getUndisplayableReasons().isEmpty());
        // [1e3, 2e7]: 2*2*0.04 (MT2) + 3*3*0.09 (MT102) + 2*2*3*0.01 (MT2/MT102)
        assertEquals(1.09, matrix.getGroupCovariance(1e3, 2e7, 1e3, 2e7, Double.NaN, Double.NaN), 1e-6);
        // Two energy groups give a correlation array of length 2.
        assertEquals(2, matrix.getCorrelation().length);
        // the standard deviation curve: the group's relative variance times sigma(E)^2 (MT1 flat, 5 b)
        assertEquals(1.09, matrix.getVariance(5.0, 1e5), 1e-6);
    }

    @Test
    public void recursiveDefinitionIsNamed() throws Exception
    {
        // MT2 = MT1 - MT102
        CovarianceMatrix matrix = readMT1Matrix(section(33, 2, "1", r("0.0", "0.0", "0", "2", "1", "0"), END,
            r("1.0-5", "2.0+7", "0", "0", "4", "2"), r("1.0", "1.0", "-1.0", "102.0")));
        // The list of reasons is also the failure message, so it shows what was reported instead.
        assertTrue(matrix.getUndisplayableReasons().toString(), matrix.getUndisplayableReasons().toString().contains("recursive definition of MT1"));
    }
}
