/*
 * These tests import small resource files in several nuclear data formats into a new embedded H2
 * local base held in a temporary folder. They then read the values back through the chain of data
 * type, dataset, category, material and datablock, and also through the searches, the charts of
 * nuclides and the per-format file managers. Each test follows the same order: one or more calls
 * to importResource, then openBase, and only then any reads. createBase only describes the base,
 * the imports write into it, openBase opens it for reading, and shutdownBase closes it after each
 * test.
 */
package org.brametro.janis.database.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.local.endf.ENDFDecayMiniMaterialState;
import org.brametro.janis.database.local.endf.ENDFFissionMiniMaterialState;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.endf.LinesSearchParameters;
import org.brametro.janis.database.endf.LinesSearchResult;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.endf.ResonancesSearchParameters;
import org.brametro.janis.database.endf.ResonancesSearchResult;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.gendf.TemperatureId;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.boxer.BOXER_FormatId;
import org.brametro.janis.format.boxer.data.BOXER_CrossSection;
import org.brametro.janis.format.boxer.data.BOXER_DataNode;
import org.brametro.janis.format.coverx.COVERX_FormatId;
import org.brametro.janis.format.coverx.data.COVERX_CrossSection;
import org.brametro.janis.format.coverx.data.COVERX_DataNode;
import org.brametro.janis.format.coverx.data.COVERX_Header;
import org.brametro.janis.format.coverx.data.COVERX_Matrices;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.errorr.ERRORR_FormatId;
import org.brametro.janis.format.errorr.data.ERRORR_DataNode;
import org.brametro.janis.format.errorr.data.ERRORR_Matrices;
import org.brametro.janis.format.gendf.GENDF_FormatId;
import org.brametro.janis.format.gendf.data.GENDF_DilutionDatanode;
import org.brametro.janis.format.gendf.data.GENDF_Section;
import org.brametro.janis.format.inter.INTER_FormatId;
import org.brametro.janis.database.local.endf.ENDFMaterialIntegralData;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.math.units.NuclearUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Imports small hand-made files of the ENDF family and of EXFOR into an embedded H2 local base and
 * reads the values back.
 */
public class LocalBaseImportTest
{
    /**
     * Evaluation name given to every import unless a test passes its own, and the dataset that
     * datablock looks up. Imports under other names, such as NFY or OTHER, land in datasets of
     * their own.
     */
    private static final String LIBRARY = "TEST";

    /**
     * Material id read by the tests of the ENDF, GENDF, COVERX and INTER resources. The BOXER and
     * ERRORR tests look their material up by a MATMaterialId instead.
     */
    private static final IsotopeMaterialId AL27 = new IsotopeMaterialId(13, 14, 0);

    /**
     * A new root for each test holds the H2 database files, the copied resources and the import
     * logs. No test sees the data of another, and all of it is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built in createBase and shared by importResource, which writes through it, and openBase,
     * which opens it.
     */
    private LocalBaseId baseId;

    /**
     * Stays null until openBase runs. shutdownBase tests for null so that a test failing during
     * import does not add a NullPointerException in teardown.
     */
    private Base base;

    @Before
    public void createBase()
    {
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        // The H2 file path "base" under the temporary root. decayLinesWithoutErrorColumns builds
        // the same URL by hand to create a table before the import, so the two must stay in step.
        props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(tmp.getRoot(), "base").getAbsolutePath());
        // Read-write credentials of the local base. The direct JDBC connection in
        // decayLinesWithoutErrorColumns uses the same pair, so it reaches the same database.
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        // file names are stored relative to the root folder, which need not exist yet
        baseId = new LocalBaseId("test", props, new File(tmp.getRoot(), "files").getAbsolutePath());
    }

    /**
     * Runs even when the test fails, so the H2 base is shut down before the temporary folder is
     * deleted.
     */
    @After
    public void shutdownBase() throws Exception
    {
        if (base != null)
            base.shutdown();
    }

    /**
     * Imports under the default library name LIBRARY.
     */
    private void importResource(FormatId format, String name) throws Exception
    {
        importResource(format, name, LIBRARY);
    }

    /**
     * Copies a classpath resource next to the base and imports it under the given evaluation name.
     * The name has no leading slash, so the resource is looked up in this class's package. If it
     * is missing, the stream is null and the copy throws, which fails the test.
     */
    private void importResource(FormatId format, String name, String library) throws Exception
    {
        File file = new File(tmp.getRoot(), name);
        try (InputStream is = getClass().getResourceAsStream(name))
        {
            // REPLACE_EXISTING lets the same resource be imported twice under two library names,
            // as coverxDeleteLibraryKeepsTheHeaderOfAnother does.
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        parameters.setCommonFormat(format);
        parameters.setCommonEvaluationsName(library);
        parameters.setMonoThreaded(true);
        // Every import of a test writes its log at this one path.
        parameters.setLogPath(new File(tmp.getRoot(), "import.xml").getAbsolutePath());
        parameters.addFile(new ImportFileParametersFile(file));
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        // Checks only the run as a whole; the log check below catches errors in single files.
        assertTrue(engine.wasSuccessfull());
        // a format error is written to the import log, the import itself goes on
        for (File log : tmp.getRoot().listFiles())
        {
            // Matches import.xml and any file whose name starts with it. The bytes are decoded as
            // ISO-8859-1, which maps each byte to one character, so decoding cannot fail whatever
            // the log's encoding. Any "<exception" in it fails the test.
            if (log.getName().startsWith("import.xml"))
                assertFalse(log.getName() + " reports an exception",
                        new String(Files.readAllBytes(log.toPath()), "ISO-8859-1").contains("<exception"));
        }
    }

    /**
     * Must come after every import of the test, since the reads below go through this opened base.
     */
    private void openBase() throws Exception
    {
        base = baseId.openBase();
    }

    /**
     * Looks up only the INTER_NEUTRON data type, the LIBRARY dataset and the CROSS category. Tests
     * that read another dataset or category walk the chain inline.
     */
    private DataBlock datablock(MaterialId materialId, DataBlockId datablockId) throws Exception
    {
        return base.getDataType(DataTypeId.INTER_NEUTRON).getDataset(new DataSetId(LIBRARY))
                .getCategory(CategoryId.CROSS).getMaterial(materialId).getDatablock(datablockId);
    }

    /**
     * @return the function of the first stored function found under the data, depth first
     */
    private static SingleVarFunction findFunction(Data data) throws IOException
    {
        // A stored function ends the search at once; other data are searched through their
        // children in order. The result is null when the whole subtree holds no stored function.
        if (data instanceof DataFunctionStored)
            return (SingleVarFunction) ((DataFunctionStored) data).getFunction();
        for (Object id : data.getChildrenIds())
        {
            // Each child is fetched with a one-element path made of its own id, relative to the
            // current data. The cast assumes every child id is a DataId.
            SingleVarFunction f = findFunction(data.getData(new DataId[] {(DataId) id}));
            if (f != null)
                return f;
        }
        return null;
    }

    @Test
    public void endfCrossSection() throws Exception
    {
        importResource(ENDF_FormatId.INSTANCE, "al27.endf");
        openBase();
        // The datablock of reaction 2 of the material.
        DataBlock db = datablock(AL27, new ReactionId(2));
        SingleVarFunction f = null;
        // Takes the first top-level data whose subtree holds a stored function. If none does, f
        // stays null and the next line throws a NullPointerException instead of failing an
        // assertion.
        for (Object id : db.getDatasIds())
        {
            f = findFunction(db.getData(new DataId[] {(DataId) id}));
            if (f != null)
                break;
        }
        // getY is asked at energies 1.0e6 and 2.0e7, and the values must match within 1e-9.
        assertEquals(4.0, f.getY(1.0e6), 1e-9);
        assertEquals(1.5, f.getY(2.0e7), 1e-9);

        // every block listed is present
        org.brametro.janis.database.Material material = base.getDataType(DataTypeId.INTER_NEUTRON)
                .getDataset(new DataSetId(LIBRARY)).getCategory(CategoryId.CROSS).getMaterial(AL27);
        // The general information block must be among the listed blocks, and the loop below then
        // checks that each listed block really holds data.
        assertTrue(material.getDatablocksIds().contains(MaterialDatablockId.GENERAL_INFORMATION));
        for (DataBlockId id : material.getDatablocksIds())
            assertTrue(id.toString(), material.isDatablockPresent(id));

        // the chart of nuclides of the category
        MiniMaterialMatrix matrix = base.getDataType(DataTypeId.INTER_NEUTRON).getDataset(new DataSetId(LIBRARY))
                .getCategory(CategoryId.CROSS).getMiniMaterialMatrix();
        // The CROSS category's chart must have a state for the material, and that state must
        // report data.
        assertNotNull(matrix.getMiniMaterialState(AL27));
        assertTrue(matrix.getMiniMaterialState(AL27).isDataAvailable());
    }

    /**
     * The fission yields chart shows the fissioning material and, without data, the products its
     * yields give.
     */
    @Test
    public void endfFissionYieldsChart() throws Exception
    {
        // The chart read below is that of the FISSION category, not CROSS.
        importResource(ENDF_FormatId.INSTANCE, "nfy.endf");
        openBase();
        MiniMaterialMatrix matrix = base.getDataType(DataTypeId.INTER_NEUTRON).getDataset(new DataSetId(LIBRARY))
                .getCategory(CategoryId.FISSION).getMiniMaterialMatrix();
        // The cast throws a ClassCastException, not an assertion failure, if the chart gives
        // another kind of state.
        ENDFFissionMiniMaterialState u235 = (ENDFFissionMiniMaterialState) matrix.getMiniMaterialState(new IsotopeMaterialId(92, 143, 0));
        assertFalse(u235.isProduct());
        assertTrue(u235.isDataAvailable());
        // A product state exists in the chart although it has no data of its own.
        ENDFFissionMiniMaterialState cs137 = (ENDFFissionMiniMaterialState) matrix.getMiniMaterialState(new IsotopeMaterialId(55, 82, 0));
        assertTrue(cs137.isProduct());
        assertFalse(cs137.isDataAvailable());
        // For this third material only the presence of a state is checked.
        assertNotNull(matrix.getMiniMaterialState(new IsotopeMaterialId(38, 52, 0)));
    }

    /**
     * The decay chart of an ENDF decay sublibrary: a stable Fe56 and a Co60 decaying by beta-.
     */
    @Test
    public void endfDecayChart() throws Exception
    {
        // The decay data are read under the RADIO data type and the DECAY category, not
        // INTER_NEUTRON.
        importResource(ENDF_FormatId.INSTANCE, "decay.endf");
        openBase();
        MiniMaterialMatrix matrix = base.getDataType(DataTypeId.RADIO).getDataset(new DataSetId(LIBRARY))
                .getCategory(CategoryId.DECAY).getMiniMaterialMatrix();
        MiniMaterialState co60 = matrix.getMiniMaterialState(new IsotopeMaterialId(27, 33, 0));
        // The instanceof check turns a wrong state type into a clear assertion failure before the
        // cast below.
        assertTrue(co60 instanceof ENDFDecayMiniMaterialState);
        ENDFDecayMiniMaterialState co60Decay = (ENDFDecayMiniMaterialState) co60;
        assertFalse(co60Decay.isStable());
        // The half-life is compared within 1.0, in the unit getHalfLife returns. decayLinesSearch
        // expects the same value from the lines search.
        assertEquals(1.6634e8, co60Decay.getHalfLife().doubleValue(), 1.0);
        assertEquals(5.0, co60Decay.getSpin().doubleValue(), 0.0);
        assertEquals(1, co60Decay.getMainDecayType());
        // Three chart strings for the decaying state. For the stable state, only the first string
        // is checked, and it must read "Stable".
        assertEquals(3, co60Decay.getChartStrings().length);
        ENDFDecayMiniMaterialState fe56 = (ENDFDecayMiniMaterialState) matrix.getMiniMaterialState(new IsotopeMaterialId(26, 30, 0));
        assertTrue(fe56.isStable());
        assertEquals("Stable", fe56.getChartStrings()[0]);
        // every color mode of the chart gives a color to both states
        for (org.brametro.janis.database.minimaterials.colormodes.ColorMode mode : matrix.getColorModes())
        {
            assertTrue(mode.support(co60));
            assertNotNull(mode.getName(), mode.getColorFor(co60));
            assertNotNull(mode.getName(), mode.getColorFor(fe56));
        }
    }

    /**
     * The resonances search finds the resolved resonances of MF2 whose energy is in the range.
     */
    @Test
    public void resonancesSearch() throws Exception
    {
        importResource(ENDF_FormatId.INSTANCE, "res.endf");
        openBase();
        // The cast to Search<SearchResult> lets count and search take the parameters. The
        // annotation covers only this generic cast.
        @SuppressWarnings("unchecked")
        Search<SearchResult> search = (Search<SearchResult>) base.getSearch(SearchType.RESONANCES);
        ResonancesSearchParameters parameters = new ResonancesSearchParameters();
        // The range from 1.0e3 to 1.0e4 holds the resonance at 5906.0, so count and search must
        // both give exactly one result.
        parameters.getEnergyCriteria().setMin(1.0e3);
        parameters.getEnergyCriteria().setMax(1.0e4);
        assertEquals(1, search.count(parameters));
        SearchResults results = search.search(parameters);
        ResonancesSearchResult result = (ResonancesSearchResult) results.next();
        assertFalse(results.hasNext());
        // The results are closed once read, before the values are checked.
        results.close();
        assertEquals(5906.0, result.getEnergy(), 0);
        assertEquals(AL27, result.getMaterialId());
        assertEquals(new DataSetId(LIBRARY), result.getDatasetId());
    }

    /**
     * A data type that no ENDF sublibrary holds finds no resonance.
     */
    @Test
    public void resonancesSearchOfAnUnsupportedDatatype() throws Exception
    {
        importResource(ENDF_FormatId.INSTANCE, "res.endf");
        openBase();
        ResonancesSearchParameters parameters = new ResonancesSearchParameters();
        // No energy limits are set, so a count of zero comes from the data type pattern alone.
        parameters.getDatatypeCriteria().addPattern(DataTypeId.INTER_HEAVY.code());
        assertEquals(0, base.getSearch(SearchType.RESONANCES).count(parameters));
    }

    /**
     * The decay lines search gives the gamma lines of MF8/MT457 with their intensity (relative
     * intensity times the normalization factor) and the half-life of the emitter.
     */
    @Test
    public void decayLinesSearch() throws Exception
    {
        importResource(ENDF_FormatId.INSTANCE, "decay.endf");
        openBase();
        @SuppressWarnings("unchecked")
        Search<SearchResult> search = (Search<SearchResult>) base.getSearch(SearchType.DECAYLINES);
        LinesSearchParameters parameters = new LinesSearchParameters();
        // Only gamma and X-ray lines are searched.
        parameters.setType(LinesSearchParameters.TYPE_GAMMA_XRAY);
        // Only a minimum is set. Above 1.2e6, the single line expected is the one at 1.332492e6.
        parameters.getEnergyCriteria().setMin(1.2e6);
        assertEquals(1, search.count(parameters));
        SearchResults results = search.search(parameters);
        LinesSearchResult line = (LinesSearchResult) results.next();
        assertFalse(results.hasNext());
        results.close();
        assertEquals(new IsotopeMaterialId(27, 33, 0), line.getMaterialId());
        assertEquals(1.332492e6, line.getEnergy(), 0);
        assertEquals(0.999826, line.getIntensity(), 1e-12);
        // The emitter's half-life matches the decay chart's value, within the same tolerance of
        // 1.0.
        assertEquals(1.6634e8, line.getHalflife(), 1.0);
        // no alpha line
        parameters.setType(LinesSearchParameters.TYPE_ALPHA);
        assertEquals(0, search.count(parameters));
    }

    /**
     * A base whose decay lines table has no error columns (an older base) takes the lines too.
     */
    @Test
    public void decayLinesWithoutErrorColumns() throws Exception
    {
        // Opened before any import, with the URL and credentials of createBase, so the table
        // exists when the import writes its lines. try-with-resources closes the connection before
        // the import opens the base.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:h2:" + new File(tmp.getRoot(), "base").getAbsolutePath(),
                AbstractLocalBaseId.RW_USER, AbstractLocalBaseId.RW_PASSWORD))
        {
            // Creates the decay lines table with only four columns.
            c.createStatement().execute("CREATE TABLE ENDF_SEARCH_DECAYLINES (MAT_KEY INTEGER, STYP SMALLINT, ENERGY NUMERIC, INTENSITY DOUBLE)");
        }
        importResource(ENDF_FormatId.INSTANCE, "decay.endf");
        openBase();
        LinesSearchParameters parameters = new LinesSearchParameters();
        parameters.getEnergyCriteria().setMin(1.2e6);
        // No line type is set here, unlike in decayLinesSearch, yet the energy minimum alone still
        // leaves the single line at 1.332492e6.
        SearchResults results = base.getSearch(SearchType.DECAYLINES).search(parameters);
        assertEquals(1.332492e6, ((LinesSearchResult) results.next()).getEnergy(), 0);
        assertFalse(results.hasNext());
        results.close();
    }

    /**
     * A reaction coded in subentry 001 gives each data subentry its own points, and so its table
     * and plot.
     */
    @Test
    public void exforReactionOfSubentry001() throws Exception
    {
        // Imported under LIBRARY, but the data are read below from the dataset named EXFOR.
        importResource(org.brametro.janis.format.exfor.EXFOR_FormatId.INSTANCE, "12346.x4");
        openBase();
        org.brametro.janis.database.Material u235 = base.getDataType(DataTypeId.INTER_NEUTRON).getDataset(new DataSetId("EXFOR"))
                .getCategory(CategoryId.CROSS).getMaterial(new IsotopeMaterialId(92, 143, 0));
        // Takes whichever datablock id the iterator yields first.
        DataBlock db = u235.getDatablock(u235.getDatablocksIds().iterator().next());
        for (org.brametro.janis.data.DataIdTreeNode node : db.getDataIdTreeNodes())
        {
            org.brametro.janis.format.exfor.data.EXFOR_DataIdEx id = (org.brametro.janis.format.exfor.data.EXFOR_DataIdEx) node.getDataId();
            // 1 point in subentry 002, 2 in 003
            assertEquals(id.toString(), id.getSubaccessionNumber() - 1, id.getNbPoints());
            // Each data subentry must be able to produce a plot.
            assertTrue(id.toString(), node.getProducerBits().isProducer(org.brametro.janis.view.ProducerBit.PLOT_PRODUCER_BIT));
        }
        // Two nodes, one for each data subentry, and no node for subentry 001.
        assertEquals(2, db.getDataIdTreeNodes().length);
    }

    @Test
    public void gendfGroupCrossSection() throws Exception
    {
        importResource(GENDF_FormatId.INSTANCE, "al27.gendf");
        openBase();
        // GENDF datablocks are keyed by temperature, here 293.6.
        DataBlock db = datablock(AL27, new TemperatureId(293.6));
        // A two-step path: the dilution node of 1.0e10, then the section of reaction 102 under it.
        GENDF_Section section = (GENDF_Section) db.getData(new DataId[] {new GENDF_DilutionDatanode.Id(1.0e10),
                new GENDF_Section.Id(new ReactionId(102))});
        SingleVarFunction f = (SingleVarFunction) section.getFunction();
        // Three energies, one in each checked range, must give 0.25, 0.05 and 0.001 within 1e-12.
        assertEquals(0.25, f.getY(500.0), 1e-12);
        assertEquals(0.05, f.getY(5.0e4), 1e-12);
        assertEquals(0.001, f.getY(1.0e7), 1e-12);
    }

    /**
     * COVERX gives the groups from the highest energy; the values come back from the lowest.
     */
    @Test
    public void coverxCrossSectionAndMatrix() throws Exception
    {
        importResource(COVERX_FormatId.INSTANCE, "al27.coverx");
        openBase();
        DataBlock db = datablock(AL27, new ReactionId(1));
        // The cross-section is reached by a two-step path: the COVERX node, then the fixed
        // cross-section id.
        COVERX_CrossSection xs = (COVERX_CrossSection) db.getData(new DataId[] {COVERX_DataNode.ID, COVERX_CrossSection.ID});
        assertArrayEquals(new double[] {12.0, 6.0, 2.0}, xs.getCrossSection(), 1e-12);
        // Relative to the cross-sections, these deviations are 2.4/12.0 = 0.2, 1.8/6.0 = 0.3 and
        // 0.8/2.0 = 0.4.
        assertArrayEquals(new double[] {2.4, 1.8, 0.8}, xs.getStandardDeviation(), 1e-12);
        COVERX_Matrices matrices = (COVERX_Matrices) db.getData(new DataId[] {COVERX_DataNode.ID,
                new COVERX_Matrices.Id(13027, 1, 13027, 1)});
        double[][] mx = matrices.getMatrix();
        // The diagonal values checked agree with the relative deviations above squared: 0.2
        // squared is 0.04 at [0][0], and 0.4 squared is 0.16 at [2][2].
        assertEquals(0.04, mx[0][0], 1e-12);
        assertEquals(0.01, mx[0][1], 1e-12);
        assertEquals(0.16, mx[2][2], 1e-12);

        // the file header is the material's general information
        DataBlock header = datablock(AL27, MaterialDatablockId.GENERAL_INFORMATION);
        COVERX_Header h = (COVERX_Header) header.getData(new DataId[] {COVERX_DataNode.ID, COVERX_Header.ID});
        // Three neutron groups, as many as the entries of the arrays above.
        assertEquals(3, h.getNeutronGroups().getNbGroups());
    }

    /**
     * The line of MAT/MT pairs may end after its last pair.
     */
    @Test
    public void coverxShortLineOfPairs() throws Exception
    {
        // Same expected values as al27.coverx; only the line of pairs in the file differs.
        importResource(COVERX_FormatId.INSTANCE, "al27-short.coverx");
        openBase();
        COVERX_Matrices matrices = (COVERX_Matrices) datablock(AL27, new ReactionId(1)).getData(new DataId[] {
                COVERX_DataNode.ID, new COVERX_Matrices.Id(13027, 1, 13027, 1)});
        assertEquals(0.16, matrices.getMatrix()[2][2], 1e-12);
    }

    @Test
    public void boxerCrossSection() throws Exception
    {
        importResource(BOXER_FormatId.INSTANCE, "al27.boxer");
        openBase();
        // BOXER data are found under a MATMaterialId, not under AL27.
        DataBlock db = datablock(new MATMaterialId(1325), new ReactionId(1));
        BOXER_CrossSection xs = (BOXER_CrossSection) db.getData(new DataId[] {BOXER_DataNode.ID, BOXER_CrossSection.ID});
        assertArrayEquals(new double[] {12.0, 6.0, 3.0}, xs.getCrossSection(), 1e-12);
    }

    /**
     * A row of an ERRORR matrix may start after the first group; the groups before it stay 0.
     */
    @Test
    public void errorrMatrices() throws Exception
    {
        importResource(ERRORR_FormatId.INSTANCE, "al27.errorr");
        openBase();
        DataBlock db = datablock(new MATMaterialId(1325), new ReactionId(1));
        // The same MAT and reaction on both sides gives the self matrix of reaction 1.
        ERRORR_Matrices self = (ERRORR_Matrices) db.getData(new DataId[] {ERRORR_DataNode.ID,
                new ERRORR_Matrices.Id(1325, 1, 1325, 1)});
        assertEquals(0.09, self.getMatrix()[1][1], 1e-12);
        // The cross matrix between reactions 1 and 102 of the same MAT.
        ERRORR_Matrices cross = (ERRORR_Matrices) db.getData(new DataId[] {ERRORR_DataNode.ID,
                new ERRORR_Matrices.Id(1325, 1, 1325, 102)});
        // The first entry of row 0 is a group before the row's start and so stays 0.0.
        assertArrayEquals(new double[] {0.0, 0.005, 0.001}, cross.getMatrix()[0], 1e-12);
    }

    /**
     * The integral values of INTER complete the ENDF material of the same library; a value the
     * listing does not give (a dash) is stored as NULL and read back as no value.
     */
    @Test
    public void interIntegralValues() throws Exception
    {
        // ENDF must be imported first, so that the INTER values find the material of the same
        // library LIBRARY to complete.
        importResource(ENDF_FormatId.INSTANCE, "al27.endf");
        importResource(INTER_FormatId.INSTANCE, "al27.inter");
        openBase();
        DataBlock db = datablock(AL27, MaterialDatablockId.GENERAL_INFORMATION);
        ENDFMaterialIntegralData integral = (ENDFMaterialIntegralData) db.getData(new DataId[] {ENDFMaterialIntegralData.ID});
        // Rows of reaction 102 restricted to the one dataset. get(0) throws if there are none.
        ENDFMaterialIntegralData.Row mt102 = integral.getRows(new ReactionId(102), java.util.Collections.singletonList(new DataSetId(LIBRARY))).get(0);
        // Values are converted to barns before they are compared.
        assertEquals(0.231, mt102.sig2200.doubleValue(NuclearUnit.BARN), 1e-12);
        assertEquals(5.0e-4, mt102.sigE14.doubleValue(NuclearUnit.BARN), 1e-15);
        assertEquals(null, mt102.sigFiss);
    }

    /**
     * The file manager of a part deletes a library with what only it uses: its files, the
     * fission yields chart rows of its materials, the COVERX header locations.
     */
    @Test
    public void fileManagersDeleteALibrary() throws Exception
    {
        // Two ENDF libraries, TEST and NFY, plus one COVERX library under TEST.
        importResource(ENDF_FormatId.INSTANCE, "al27.endf");
        importResource(ENDF_FormatId.INSTANCE, "nfy.endf", "NFY");
        importResource(COVERX_FormatId.INSTANCE, "al27.coverx");
        openBase();
        LocalFileManager endf = null;
        LocalFileManager coverx = null;
        // A manager is built for each ENDF and COVERX part. If either part is absent, its variable
        // stays null and the first use below throws.
        for (Base part : ((LocalBase) base).getBasesList())
        {
            if (part instanceof org.brametro.janis.database.local.endf.ENDFBase)
                endf = new org.brametro.janis.database.local.endf.ENDFFileManager((org.brametro.janis.database.local.endf.ENDFBase) part);
            else if (part instanceof org.brametro.janis.database.local.coverx.COVERXBase)
                coverx = new org.brametro.janis.database.local.coverx.COVERXFileManager((org.brametro.janis.database.local.coverx.COVERXBase) part);
        }
        // List equality depends on order, so NFY must come before TEST.
        assertEquals(java.util.Arrays.asList("NFY", LIBRARY), endf.getLibrariesList());
        // One ENDF file for each library; deleting NFY must leave one file.
        assertEquals(2, endf.getFilesList().size());
        endf.deleteLibrary("NFY");
        assertEquals(java.util.Arrays.asList(LIBRARY), endf.getLibrariesList());
        assertEquals(1, endf.getFilesList().size());

        // The COVERX part holds only al27.coverx. After it is deleted, both lists must be empty.
        assertEquals(1, coverx.getFilesList().size());
        coverx.deleteLibrary(LIBRARY);
        assertTrue(coverx.getLibrariesList().isEmpty());
        assertTrue(coverx.getFilesList().isEmpty());
    }

    /**
     * Deleting a COVERX library keeps the file header of another library.
     */
    @Test
    public void coverxDeleteLibraryKeepsTheHeaderOfAnother() throws Exception
    {
        importResource(COVERX_FormatId.INSTANCE, "al27.coverx");
        // The same file imported a second time under the library OTHER.
        importResource(COVERX_FormatId.INSTANCE, "al27.coverx", "OTHER");
        openBase();
        // Deletes LIBRARY through each COVERX part present.
        for (Base part : ((LocalBase) base).getBasesList())
        {
            if (part instanceof org.brametro.janis.database.local.coverx.COVERXBase)
                new org.brametro.janis.database.local.coverx.COVERXFileManager((org.brametro.janis.database.local.coverx.COVERXBase) part).deleteLibrary(LIBRARY);
        }
        // The OTHER dataset must still resolve down to its general information block.
        DataBlock header = base.getDataType(DataTypeId.INTER_NEUTRON).getDataset(new DataSetId("OTHER"))
                .getCategory(CategoryId.CROSS).getMaterial(AL27).getDatablock(MaterialDatablockId.GENERAL_INFORMATION);
        COVERX_Header h = (COVERX_Header) header.getData(new DataId[] {COVERX_DataNode.ID, COVERX_Header.ID});
        assertEquals(3, h.getNeutronGroups().getNbGroups());
    }

    /**
     * The covariance search of a base holding an ERRORR and a COVERX file finds the matrices of
     * both, either side of a pair matching a single MT given. The ENDF covariances are found
     * through the materials of the library, so the ENDF file of the material is imported too.
     */
    @Test
    public void covariancesSearchOverFormats() throws Exception
    {
        // Imported before the covariance files so that the ENDF material exists for the search.
        importResource(ENDF_FormatId.INSTANCE, "al27.endf");
        importResource(ERRORR_FormatId.INSTANCE, "al27.errorr");
        importResource(COVERX_FormatId.INSTANCE, "al27.coverx");
        openBase();
        @SuppressWarnings("unchecked")
        org.brametro.janis.database.search.Search<org.brametro.janis.database.search.SearchResult> search =
                (org.brametro.janis.database.search.Search<org.brametro.janis.database.search.SearchResult>) base
                        .getSearch(org.brametro.janis.database.search.SearchType.COVARIANCES);

        org.brametro.janis.database.endf.CovariancesSearchParameters parameters = new org.brametro.janis.database.endf.CovariancesSearchParameters();
        // Criterion on MT 102 for the first side of a pair; exactly one result is expected, in the
        // COVFILS format.
        parameters.getMtCriteria1().addPoint(102);
        assertEquals(1, search.count(parameters));
        org.brametro.janis.database.search.SearchResults results = search.search(parameters);
        assertTrue(results.hasNext());
        org.brametro.janis.database.endf.CovariancesSearchResult result = (org.brametro.janis.database.endf.CovariancesSearchResult) results.next();
        assertEquals(org.brametro.janis.database.CovariancesFormat.COVFILS, result.getFormat());
        assertFalse(results.hasNext());
        results.close();

        // reset clears the MT 102 point, so the search below matches MT 1 alone.
        parameters.reset();
        parameters.getMtCriteria1().addPoint(1);
        // Three pairs match MT 1 across the formats.
        assertEquals(3, search.count(parameters));
        int coverx = 0;
        results = search.search(parameters);
        while (results.hasNext())
        {
            result = (org.brametro.janis.database.endf.CovariancesSearchResult) results.next();
            // Counts the COVERX results and checks that each has AL27 as first material and
            // reaction 1 as second datablock.
            if (result.getFormat() == org.brametro.janis.database.CovariancesFormat.COVERX)
            {
                coverx++;
                assertEquals(AL27, result.getMaterialId1());
                assertEquals(new ReactionId(1), result.getDatablockId2());
            }
        }
        results.close();
        // Exactly one of the three results comes from COVERX.
        assertEquals(1, coverx);
    }
}
