/*
 * Reads the MF1 sections of one ENDF material and publishes each parsed block to ctx.output, keyed
 * by AbsoluteRefs. parseMaterialBegin has to run first. It parses MT451, which fills the
 * directory, datatypeId, datasetId, materialId, stableFlagSet and temperature fields and the MAT,
 * NMOD, NSUB, state, Z and A values on ctx.currentENDFRefs; the getters then expose these to the
 * caller. Later MT numbers go through parseMT, and MT numbers it does not handle are skipped with
 * ENDF_ZapFilter. Each parser calls beginMT, reads its records in a fixed order, consumes the SEND
 * record and takes its Location from endMT before publishing.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.CanonicalBase;
import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_TextualInformations;
import org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyRelease;
import org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyReleaseMadland;
import org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyReleaseSherAndBeck;
import org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyReleaseTabulated;
import org.brametro.janis.format.endf.data.neutronproduction.ENDF_DelayedNeutronDecayConstants;
import org.brametro.janis.format.endf.data.neutronproduction.ENDF_PolynomialNeutronProductionData;
import org.brametro.janis.format.endf.data.neutronproduction.ENDF_TabulatedNeutronProductionData;
import org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionData;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_DIR;
import org.brametro.janis.format.endf.records.ENDF_Directory;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TEXT;
import org.brametro.math.DoubleRange;

public class ENDF_MF1Filter extends ENDF_FileFilter {
    private static final Logger logger = Logger.getLogger(ENDF_MF1Filter.class);

    /**
     * Validity range given to every polynomial yield built when LNU is 1 in MT452, MT455 and
     * MT456, from 1E-5 to 1E7 in the units of Variable.E.
     */
    public static final DoubleRange NUBAR_POLYNOMIAL_E_RANGE = new DoubleRange(1E-5, 1E7);
    private ENDF_Directory directory;
    private DataTypeId datatypeId;
    private DataSetId datasetId;
    private ChartableMaterialId materialId;
    /**
     * True when the STA value of MT451's first CONT is zero; BigDecimal.signum is used, so a zero
     * with any scale counts.
     */
    private boolean stableFlagSet;
    /**
     * TEMP from MT451's third CONT record; it stays null until MT451 has been parsed, and only a
     * positive value changes the dataset name.
     */
    private BigDecimal temperature = null;

    /**
     * After MT451 the directory cursor moves on by one entry. If no entry remains, or the next
     * entry's MF is not 1, MF1 is finished and its FEND record is consumed here; otherwise the
     * caller goes on to the other MF1 sections.
     */
    public void parseMaterialBegin(ENDF_FilterContext ctx, boolean parseTextualInformations) throws ENDF_Exception, IOException, FormatFilterOutputException {
        ctx.newMF(1);
        parseMT451(ctx, parseTextualInformations);
        directory.nextEntry();
        if (directory.hasMoreEntries()) {
            int MF = directory.getCurrentEntryMF();
            if (MF != 1) {
                // next directory entry belongs to another file
                failsafeFEND(ctx);
            }
        } else {
            // there are no other files
            failsafeFEND(ctx);
        }
    }

    /**
     * Marks the stream with a 1000-character read-ahead limit before trying the FEND record. If
     * the parse raises ENDF_Exception, reset rewinds the stream so the next parser rereads that
     * record, and only a warning is logged instead of aborting the material.
     */
    private void failsafeFEND(ENDF_FilterContext ctx) throws IOException, ENDF_UnexpectedEOFException {
        ctx.in.mark(1000);
        try {
            ctx.in.parseFEND();
        } catch (ENDF_Exception e) {
            ctx.in.reset();
            ctx.warning("Missing FEND");
        }
    }

    public DataTypeId getDatatypeId() {
        return datatypeId;
    }

    public DataSetId getDatasetId() {
        return datasetId;
    }

    public MaterialId getMaterialId() {
        return materialId;
    }

    public ENDF_Directory getDirectory() {
        return directory;
    }

    public boolean isStableFlagSet() {
        return stableFlagSet;
    }

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT) throws ENDF_Exception, IOException, FormatFilterOutputException {
        // MT451 read through this switch always collects its textual information, unlike the call
        // from parseMaterialBegin, which lets the caller choose.
        switch (MT) {
            case 451:
                parseMT451(ctx, true);
                break;
            case 452:
                parseMT452(ctx);
                break;
            case 455:
                parseMT455(ctx);
                break;
            case 456:
                parseMT456(ctx);
                break;
            case 458:
                parseMT458(ctx);
                break;
            default:
                ENDF_ZapFilter.skipMT(ctx, MT);
        }
    }

    /**
     * Reads in order: a HEAD, three CONT records, NWD TEXT lines, NXC directory records, then
     * SEND. Each TEXT line is consumed whether or not parseTextualInformations is set, so the
     * stream stays aligned with the directory.
     */
    private void parseMT451(ENDF_FilterContext ctx, boolean parseTextualInformations) throws ENDF_Exception, IOException, FormatFilterOutputException {
        ctx.currentENDFRefs.setMF(1);
        ctx.beginMT(451);
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int ZA = head.getZA();
        int NLIB = head.getN1();
        int NMOD = head.getN2();
        ctx.currentENDFRefs.setNMOD(NMOD);
        ctx.currentENDFRefs.setMAT(ctx.in.getLastMAT());
        ENDF_CONT cont = ctx.in.parseCONT();
        BigDecimal ELIS = cont.getC1();
        BigDecimal STA = cont.getC2();
        // The stable flag is taken from STA alone; ELIS and LIS are only passed on to the textual
        // information.
        stableFlagSet = (STA.signum() == 0);
        int LIS = cont.getL1();
        int LISO = cont.getL2();
        ctx.currentENDFRefs.setState(LISO);
        cont = ctx.in.parseCONT();
        int NSUB = cont.getN1();
        int NVER = cont.getN2();
        ctx.currentENDFRefs.setNSUB(NSUB);
        cont = ctx.in.parseCONT();
        BigDecimal TEMP = cont.getC1();
        int NWD = cont.getN1();
        int NXC = cont.getN2();
        temperature = TEMP;
        // Sized to NWD even when textual information is not wanted; in that case every slot stays
        // null and the array is only handed on when the flag is true.
        String[] descriptiveRecords = new String[NWD];
        int iDescriptiveRecords = 0;
        // The first two lines are read one at a time because only the third carries the NLIB/NVER
        // and revision fields.
        if (NWD > 0) {
            ENDF_TEXT text = ctx.in.parseTEXT();
            if (parseTextualInformations) {
                descriptiveRecords[iDescriptiveRecords++] = text.getHL();
            }
        }
        if (NWD > 1) {
            ENDF_TEXT text = ctx.in.parseTEXT();
            if (parseTextualInformations) {
                descriptiveRecords[iDescriptiveRecords++] = text.getHL();
            }
        }
        String NLIB_NVER = null;
        String REVISION = null;
        if (NWD > 2) {
            // 3rd descriptive text line (NLIB/NVER + Revision number if any)
            ENDF_TEXT text = ctx.in.parseTEXT();
            // Takes characters 4 to 21 as NLIB_NVER and everything from index 44 as REVISION. The
            // HL text must be at least 44 characters long, or substring throws
            // StringIndexOutOfBoundsException.
            NLIB_NVER = text.getHL().substring(4, 22).trim();
            REVISION = text.getHL().substring(44).trim();
            if (parseTextualInformations) {
                descriptiveRecords[iDescriptiveRecords++] = text.getHL();
            }
            // Set only when a third line exists, so with NWD of 2 or less the refs keep their
            // previous NLIB_NVER.
            ctx.currentENDFRefs.setNLIB_NVER(NLIB_NVER);
        }
        // remaining descriptive text lines before the directory
        for (int i = 0; i < (NWD - 3); i++) {
            ENDF_TEXT text = ctx.in.parseTEXT();
            if (parseTextualInformations) {
                descriptiveRecords[iDescriptiveRecords++] = text.getHL();
            }
        }
        // The directory holds NXC entries; parseMaterialBegin later walks it with nextEntry and
        // getCurrentEntryMF.
        directory = ctx.in.parseDirectory(NXC);
        ctx.in.parseSEND();
        // endMT is called before the derived ids are built, so the Location covers exactly the
        // MT451 records read above.
        Location location = ctx.endMT();
        // filter-specific processing
        datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(NSUB);
        String evaluationName;
        // Both values are non-null only when the third TEXT line was read. For example, NLIB_NVER
        // "ABC" with an empty REVISION gives "ABC " and then, after trim, "ABC". Without that
        // line, NLIB 0, NMOD 1 and NVER 7 give "NLIB=0 NMOD=1 NVER=7".
        if (NLIB_NVER != null && REVISION != null) {
            evaluationName = NLIB_NVER + " " + REVISION;
            evaluationName = evaluationName.trim();
            logger.debug("NLIB NVER = [" + NLIB_NVER + "], REVISION = [" + REVISION + "]");
        } else {
            evaluationName = "NLIB=" + NLIB + " NMOD=" + NMOD + " NVER=" + NVER;
        }
        // A positive temperature becomes a suffix, so the name "ABC" with TEMP 293.6 gives the
        // dataset "ABC 293.6K"; a temperature of zero leaves the name unchanged.
        datasetId = DataSetId.of(evaluationName + (temperature.signum() > 0 ? " " + temperature + "K" : ""));
        materialId = ENDF_DatabaseIdConverter.ZA2MaterialId(ZA, LISO);
        // set default-refs format info
        switch (materialId.getType()) {
            case ISOTOPIC: {
                IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
                ctx.currentENDFRefs.setZ(isoId.getZ());
                ctx.currentENDFRefs.setA(String.valueOf(isoId.getA()));
            }
            break;
            case NATURAL: {
                NaturalMaterialId natId = (NaturalMaterialId) materialId;
                ctx.currentENDFRefs.setZ(natId.getZ());
                ctx.currentENDFRefs.setA("0");
            }
            break;
            case COMPOUND: {
                CompoundMaterialId compId = (CompoundMaterialId) materialId;
                ctx.currentENDFRefs.setZ(compId.getZ());
                ctx.currentENDFRefs.setA(compId.getCompoundCode());
            }
            break;
            default:
                throw new ENDF_Exception("Unsupported materialId : " + materialId.toShortString());
        }
        // Converts each directory record into a DirectoryEntry (MF, MT, NC, MOD) in the same
        // order. The general information is published under fresh AbsoluteRefs built from this
        // material's ids, not copied from ctx.currentRefs.
        if (parseTextualInformations) {
            // publish textual informations
            ENDF_DIR[] dirRecords = directory.getEntries();
            ENDF_TextualInformations.DirectoryEntry[] directoryEntries = new ENDF_TextualInformations.DirectoryEntry[dirRecords.length];
            for (int i = 0; i < directoryEntries.length; i++) {
                directoryEntries[i] = new ENDF_TextualInformations.DirectoryEntry(dirRecords[i].getMF(), dirRecords[i].getMT(), dirRecords[i].getNC(), dirRecords[i].getMOD());
            }
            ENDF_TextualInformations.Directory infosDirectory = new ENDF_TextualInformations.Directory(directoryEntries);
            ENDF_TextualInformations generalInfos = new ENDF_TextualInformations(materialId,
                    descriptiveRecords, LIS, LISO, ELIS, infosDirectory);
            AbsoluteRefs refs = new AbsoluteRefs();
            refs.setDatatypeId(datatypeId);
            refs.setDatasetId(datasetId);
            refs.setMaterialId(materialId);
            refs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
            ctx.output.put(refs, generalInfos, ctx.currentENDFRefs, location);
        }
    }

    /**
     * LNU from the HEAD's L2 chooses the representation: 1 is a polynomial LIST of coefficients
     * and 2 is a TAB1 of the yield against energy. Any other value throws before SEND is read.
     */
    private void parseMT452(ENDF_FilterContext ctx) throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(452);
        ctx.statistic("MF1", "MT 452 (Number of Neutrons per Fission)");
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int LNU = head.getL2();
        Data data = null;
        switch (LNU) {
            case 1: {
                ENDF_LIST listC = ctx.in.parseLIST();
                ENDF_Polynomial nuE = new ENDF_Polynomial(Variable.E, listC, CanonicalBase.INSTANCE, NUBAR_POLYNOMIAL_E_RANGE);
                data = new ENDF_PolynomialNeutronProductionData(nuE);
            }
            break;
            case 2: {
                ENDF_TAB1 tab1Nu = ctx.in.parseTAB1();
                ENDF_Tabulated1 nuE = new ENDF_Tabulated1(Variable.E, tab1Nu);
                data = new ENDF_TabulatedNeutronProductionData(nuE);
            }
            break;
            default:
                throw new ENDF_Exception("MF1 : unknown LNU for MT 452", LNU);
        }
        ctx.in.parseSEND();
        Location location = ctx.endMT();

        // The refs are copied from ctx.currentRefs and placed under category CROSS with reaction
        // 452, the same datablock that MT458 links to for nubar.
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(452));
        ctx.output.put(refs, data, ctx.currentENDFRefs, location);
    }

    /**
     * Records are read in this order: HEAD, then the decay constants chosen by LDG (HEAD L1), then
     * the delayed yield chosen by LNU (HEAD L2), then SEND.
     */
    private void parseMT455(ENDF_FilterContext ctx) throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(455);
        ctx.statistic("MF1", "MT 455 (Delayed Neutron Data)");
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int LDG = head.getL1();
        int LNU = head.getL2();
        // delayed neutron decay constants
        ENDF_DelayedNeutronDecayConstants decayConstants = null;
        switch (LDG) {
            case 0: {
                ENDF_LIST listLambda = ctx.in.parseLIST();
                decayConstants = new ENDF_DelayedNeutronDecayConstants(listLambda);
            }
            break;
            case 1: {
                // TAB2 of LIST
                ctx.in.parseTAB2LIST();
                ctx.warning("Energy dependant decay constants (LDG=1) not displayed");
            }
            break;
            default:
                throw new ENDF_Exception("MF1 : unexpected LDG for MT 455", LDG);
        }
        // delayed neutron production
        NeutronProductionData neutronProduction = null;
        switch (LNU) {
            case 1: {
                ENDF_LIST listNuD = ctx.in.parseLIST();
                ENDF_Polynomial nuDE = new ENDF_Polynomial(Variable.E, listNuD, CanonicalBase.INSTANCE, NUBAR_POLYNOMIAL_E_RANGE);
                neutronProduction = new ENDF_PolynomialNeutronProductionData(nuDE);
            }
            break;
            case 2: {
                ENDF_TAB1 tab1NuD = ctx.in.parseTAB1();
                ENDF_Tabulated1 nuDE = new ENDF_Tabulated1(Variable.E, tab1NuD);
                neutronProduction = new ENDF_TabulatedNeutronProductionData(nuDE);
            }
            break;
            default:
                // An unknown LNU throws after the decay-constant records have already been
                // consumed.
                throw new ENDF_Exception("MF1 : unexpected LNU for MT 455", LNU);
        }
        ctx.in.parseSEND();
        Location location = ctx.endMT();
        // Output Delayed neutron production
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(455));
        ctx.output.put(refs, neutronProduction, ctx.currentENDFRefs, location);
        // Output Decay constants if any
        if (decayConstants != null) {
            ctx.output.put(refs, decayConstants, ctx.currentENDFRefs, location);
        }
    }

    /**
     * Parsed the same way as MT452, with LNU 1 for a polynomial and 2 for a TAB1, but published
     * under reaction 456.
     */
    private void parseMT456(ENDF_FilterContext ctx) throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(456);
        ctx.statistic("MF1", "MT 456 (Number of Neutrons per Fission)");
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int LNU = head.getL2();
        Data data = null;
        switch (LNU) {
            case 1: {
                ENDF_LIST listNuP = ctx.in.parseLIST();
                ENDF_Polynomial nuPE = new ENDF_Polynomial(Variable.E, listNuP, CanonicalBase.INSTANCE, NUBAR_POLYNOMIAL_E_RANGE);
                data = new ENDF_PolynomialNeutronProductionData(nuPE);
            }
            break;
            case 2: {
                ENDF_TAB1 tab1NuP = ctx.in.parseTAB1();
                ENDF_Tabulated1 nuPE = new ENDF_Tabulated1(Variable.E, tab1NuP);
                data = new ENDF_TabulatedNeutronProductionData(nuPE);
            }
            break;
            default:
                throw new ENDF_Exception("MF1 : unknown LNU for MT 456", LNU);
        }
        ctx.in.parseSEND();
        Location location = ctx.endMT();

        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(456));
        ctx.output.put(refs, data, ctx.currentENDFRefs, location);
    }

    /**
     * LFC comes from the HEAD's L2 and NFC from its N2. A single LIST follows, whose L2 is NPLY;
     * each supported pairing of LFC and NPLY checks the LIST's N2 and its value count before the
     * data object is built.
     */
    private void parseMT458(ENDF_FilterContext ctx) throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(458);
        ctx.statistic("MF1", "MT 458 (Components of Energy Release Due to Fission)");
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int LFC = head.getL2();
        int NFC = head.getN2();
        ENDF_LIST list = ctx.in.parseLIST();
        BigDecimal[] values = list.getDataBD();
        int NPLY = list.getL2();
        ENDF_FissionEnergyRelease data;
        if (LFC == 0) {
            // Sher & Beck or polynomial parameters of NubarE
            if (NPLY == 0) {
                // Sher & Beck
                ctx.statistic("MF1", "MT 458 LFC=0 NPLY=0 (Thermal Point Evaluation, Sher and Beck representation)");
                // Sher and Beck form: with NPLY 0 the LIST must have N2 equal to 9 and hold
                // exactly 18 values, otherwise an exception is thrown.
                if (list.getN2() != 9) {
                    throw new ENDF_Exception("MT458 : N2 should be 9 with LFC=0 NPLY=0", list.getN2());
                }
                if (values.length != 18) {
                    throw new ENDF_Exception("MT458 : LIST should contain 18 elements with LFC=0 NPLY=0", values.length);
                }
                // link to NUBAR
                RelativesRefs relRefsNubar = new RelativesRefs();
                relRefsNubar.setDatablockId(new ReactionId(452));
                relRefsNubar.setDataIds(new DataId[]{NeutronProductionData.ID});
                DataFunctionLink nubar = new DataFunctionLink(relRefsNubar);
                data = new ENDF_FissionEnergyReleaseSherAndBeck(list, nubar);
            } else if (NPLY > 0) {
                // Madland parameters of NubarE
                ctx.statistic("MF1", "MT 458 LFC=0 NPLY=" + NPLY + " (Polynomial Evaluation, Madland representation)");
                // NPLY is the polynomial order, so there are NPLY + 1 terms. For example, NPLY = 2
                // gives 3 terms, N2 must be 27 and the LIST must hold 54 values.
                int nbPolynomialTerms = NPLY + 1;
                if (list.getN2() != 9 * nbPolynomialTerms) {
                    throw new ENDF_Exception("MT458 : N2 should be " + (9 * nbPolynomialTerms) + " with LFC=0 NPLY=" + NPLY, list.getN2());
                }
                if (values.length != 18 * nbPolynomialTerms) {
                    throw new ENDF_Exception("MT458 : LIST should contain " + (18 * nbPolynomialTerms) + " elements with LFC=0 NPLY=" + NPLY, values.length);
                }
                data = new ENDF_FissionEnergyReleaseMadland(list);
            } else {
                // A negative NPLY reaches this branch and is rejected.
                throw new ENDF_Exception("MT458 : unsupported representation", "LFC=0 NPLY=" + NPLY);
            }
        } else if (LFC == 1) {
            // Tabulated representation
            if (NPLY == 0) {
                ctx.statistic("MF1", "MT 458 LFC=1 NPLY=0 (Tabular Evaluation)");
                if (list.getN2() != 9) {
                    throw new ENDF_Exception("MT458 : N2 should be 9 with NPLY=0", list.getN2());
                }
                if (values.length != 18) {
                    throw new ENDF_Exception("MT458 : LIST should contain 18 elements with NPLY=0", values.length);
                }
                //  components' TAB1
                ENDF_TAB1[] componentsTAB1s = new ENDF_TAB1[NFC];
                for (int i = 0; i < NFC; i++) {
                    componentsTAB1s[i] = ctx.in.parseTAB1();
                }
                // link to NUBAR
                RelativesRefs relRefsNubar = new RelativesRefs();
                relRefsNubar.setDatablockId(new ReactionId(452));
                relRefsNubar.setDataIds(new DataId[]{NeutronProductionData.ID});
                DataFunctionLink nubar = new DataFunctionLink(relRefsNubar);
                // Unlike the Madland form, the tabulated form gets both the nubar link and the
                // component TAB1s.
                data = new ENDF_FissionEnergyReleaseTabulated(list, nubar, componentsTAB1s);
            } else {
                throw new ENDF_Exception("MT458 : unsupported representation", "LFC=1 NPLY=" + NPLY);
            }
        } else {
            // Any LFC other than 0 or 1 is rejected before the SEND record is read.
            throw new ENDF_Exception("MT458 : unsupported representation", "LFC=" + LFC + " NPLY=" + NPLY);
        }
        ctx.in.parseSEND();
        Location location = ctx.endMT();

        // Published under category CROSS with reaction 458, next to the MF1 neutron yields.
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(458));
        ctx.output.put(refs, data, ctx.currentENDFRefs, location);
    }
}
