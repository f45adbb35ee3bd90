/*
 * Reads the MF8 sections of an ENDF material and turns each one into data nodes written to
 * `ctx.output`. `parseMT` routes by MT: 454 and 459 go to the fission yield parser, 457 to the
 * decay data parser, and every other MT to the radioactive nuclide production parser. Each parser
 * calls `ctx.beginMT`, reads records from `ctx.in` in the exact order they appear in the section,
 * consumes the closing SEND, and gets a `Location` from `ctx.endMT`. It then builds `AbsoluteRefs`
 * from `ctx.currentRefs` with its own category and datablock and puts its data there. Reading
 * records out of order would desynchronise the reader for every later section.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.cross.activation.RadioNuclideProduction;
import org.brametro.janis.format.endf.data.cross.activation.RadioNuclideProductionProduct;
import org.brametro.janis.format.endf.data.cross.activation.RadioNuclideProductionProductDecayChain;
import org.brametro.janis.format.endf.data.cross.activation.RadioNuclideProductionReaction;
import org.brametro.janis.format.endf.data.decay.DecayContinuousSpectrum;
import org.brametro.janis.format.endf.data.decay.DecayDiscreteSpectrum;
import org.brametro.janis.format.endf.data.decay.DecayEmptySpectrum;
import org.brametro.janis.format.endf.data.decay.DecayGeneralInfo;
import org.brametro.janis.format.endf.data.decay.DecayLine;
import org.brametro.janis.format.endf.data.decay.RadiationSpectra;
import org.brametro.janis.format.endf.data.decay.RuntimeDecayPathData;
import org.brametro.janis.format.endf.data.decay.btspec.BtSpec;
import org.brametro.janis.format.endf.data.decay.btspec.DecayBTSPECBetaIntensityIntegrals;
import org.brametro.janis.format.endf.data.decay.btspec.DecayBTSPECBetaLineShapesSpectrum;
import org.brametro.janis.format.endf.data.decay.btspec.DecayBTSPECBetaSpectrum;
import org.brametro.janis.format.endf.data.fission.ENDF_FissionYields;
import org.brametro.janis.format.endf.data.fission.ENDF_ParentFissionYields;
import org.brametro.janis.format.endf.data.fission.FissionEnergy;
import org.brametro.janis.format.endf.data.fission.ParentFissionYields;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * MF8: fission product yields, radioactive decay data (general information, discrete/continuous spectra)
 * and radioactive nuclide production.
 */
public class ENDF_MF8Filter extends ENDF_FileFilter {
    /**
     * Any MT other than 454, 457 and 459 goes to the production parser, which throws
     * `ENDF_Exception` when the header NO value is neither 0 nor 1.
     */
    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT) throws ENDF_Exception, IOException, FormatFilterOutputException {
        switch (MT) {
            case 454:
            case 459:
                this.parseFissionProductYield(ctx, MT, null);
                break;
            case 457:
                this.parseRadioactiveDecay(ctx);
                break;
            default:
                this.parseRadioactiveNuclideProduction(ctx, MT);
                break;
        }
    }

    /**
     * A null `filterProductId` builds yields for every product. A non-null id is handed to the
     * `ParentFissionYields` constructor together with each LIST. `beginMT` runs before the MT
     * check, so an unexpected MT throws after the section has been opened.
     */
    public void parseFissionProductYield(ENDF_FilterContext ctx, int MT, IsotopeMaterialId filterProductId) throws ENDF_Exception, IOException, FormatFilterOutputException {
        ctx.beginMT(MT);
        ENDF_FissionYields.Id datanodeId;
        switch (MT) {
            case 454:
                datanodeId = ENDF_FissionYields.PARENT_INDEPENDANT;
                break;
            case 459:
                datanodeId = ENDF_FissionYields.PARENT_CUMULATIVE;
                break;
            default:
                throw new ENDF_Exception("Unexpected case", "MT=" + MT + " in parseFissionProductYieldForGivenProduct");
        }

        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int ZA = head.getZA();
        int LE = head.getL1();
        // LE gives the number of energy LISTs that follow the HEAD, but LE=0 still means one LIST.
        // For example, LE=0 reads one list and LE=3 reads three.
        int nb = (LE == 0 ? 1 : LE);
        ParentFissionYields[] fissionYields = new ParentFissionYields[nb];

        for (int i = 0; i < nb; i++) {
            ENDF_LIST list = ctx.in.parseLIST();
            // Checking happens per LIST, so each incident energy gets its own warning.
            this.checkFissionYields(ctx, list);
            if (filterProductId == null) {
                fissionYields[i] = new ParentFissionYields(ZA, list);
            } else {
                fissionYields[i] = new ParentFissionYields(ZA, list, filterProductId);
            }
        }

        ctx.in.parseSEND();
        // The Location returned here is attached to the output below, after the SEND record has
        // been read.
        Location location = ctx.endMT();
        ENDF_FissionYields data = new ENDF_ParentFissionYields(datanodeId, fissionYields);
        // Built from the current material refs, then narrowed to the fission category and the
        // fission yields datablock.
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.FISSION);
        refs.setDatablockId(MaterialDatablockId.FISSION_YIELDS);

        ctx.output.put(refs, data, ctx.currentENDFRefs, location);
    }

    /**
     * Each product takes four consecutive values: ZA, state, yield, and a fourth value this check
     * ignores. The count comes from integer division, so trailing values are skipped; 10 values
     * give 2 products. Only negative yields lead to a warning.
     */
    private void checkFissionYields(ENDF_FilterContext ctx, ENDF_LIST list) throws ENDF_Exception {
        final int MAX_REPORTED_PRODUCTS = 10;
        final StringBuilder sbNegativeWarnings = new StringBuilder();
        final StringBuilder sbZeroWarnings = new StringBuilder();
        int nbNegativeYields = 0;
        int nbZeroYields = 0;

        // Used only to label the warning text with the incident energy.
        FissionEnergy energy = new FissionEnergy(list.getC1());
        final BigDecimal[] bds = list.getDataBD();
        final int nbYields = bds.length / 4;

        for (int i = 0, j = 0; i < nbYields; i++, j += 4) {
            int productZA;
            int productState;
            try {
                // `intValueExact` throws when the value has a nonzero fraction or lies outside int
                // range. For example, 92235.0 passes but 92235.5 fails, and the catch turns that
                // failure into an `ENDF_Exception` showing both raw values.
                productZA = bds[j].intValueExact();
                productState = bds[j + 1].intValueExact();
            } catch (ArithmeticException e) {
                throw new ENDF_Exception("Cannot parse fission product ZA or State, expect integer values", "ZA=" + bds[j] + " State=" + bds[j + 1]);
            }
            IsotopeMaterialId productId = new IsotopeMaterialId(productZA, productState);
            BigDecimal yield = bds[j + 2];

            // `BigDecimal.signum` only returns -1, 0 or 1, so the default branch acts purely as a
            // guard.
            switch (yield.signum()) {
                case -1:
                    // The pre-increment counts every negative yield, but only the first nine
                    // product names are appended. From the tenth one onward they are counted
                    // without being named.
                    if (++nbNegativeYields < MAX_REPORTED_PRODUCTS) {
                        if (sbNegativeWarnings.length() > 0) {
                            sbNegativeWarnings.append((','));
                        }
                        sbNegativeWarnings.append(productId.toShortString());
                    }
                    break;
                case 0:
                    if (++nbZeroYields < MAX_REPORTED_PRODUCTS) {
                        if (sbZeroWarnings.length() > 0) {
                            sbZeroWarnings.append((','));
                        }
                        sbZeroWarnings.append(productId.toShortString());
                    }
                    break;
                case 1:
                    break;
                default:
                    throw new IllegalStateException("Unexpected signum : " + yield.signum());
            }
        }

        if (nbNegativeYields > 0) {
            // This threshold mirrors the naming limit above. Fewer than 10 negatives prints the
            // collected names; 10 or more prints only a count, such as "12 yields over 800".
            if (nbNegativeYields < MAX_REPORTED_PRODUCTS) {
                ctx.warning("Negative fission yield", energy.toString() + " " + sbNegativeWarnings);
            } else {
                ctx.warning("Negative fission yield", energy.toString() + " " + nbNegativeYields + " yields over " + nbYields);
            }
        }
    }

    /**
     * Record order is HEAD, a LIST of general info, a LIST of decay modes, then one block per
     * radiation type (NSP of them), then SEND. The general info is output first, then optional
     * decay path data, then the spectra.
     */
    private void parseRadioactiveDecay(ENDF_FilterContext ctx) throws ENDF_Exception, IOException, FormatFilterOutputException {
        ctx.beginMT(457);

        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int ZA = head.getZA();
        BigDecimal AWR = head.getAWR();
        int LIS = head.getL1();
        int LISO = head.getL2();
        int NST = head.getN1();
        int NSP = head.getN2();
        ctx.statistic("MF8 MT457 LIS/LISO", "LIS=" + LIS + " LISO=" + LISO);
        ctx.statistic("MF8 MT457 NSP (number of radiation types)", "NSP = " + NSP);
        ENDF_LIST listInfo = ctx.in.parseLIST();
        // N1 of the info LIST is recorded as the number of decay energies.
        ctx.statistic("MF8 MT457 NC (number of decay energies)", "NC=" + listInfo.getN1());
        ENDF_LIST listDecayModes = ctx.in.parseLIST();
        int NDK = listDecayModes.getN2();
        ctx.statistic("MF8 MT457 NDK (number of decay modes)", "NDK=" + NDK);
        // The length check runs only when NST is 0. Each decay mode takes six values, so NDK=2
        // expects a list of 12. The loop below still trusts NDK and reads RTYP at index 6*i.
        if (NST == 0 && listDecayModes.getDataBD().length != 6 * NDK) {
            ctx.warning("Mismatch between LIST length and NDK, should be 6*NDK, will take NDK", "NDK=" + NDK + ", list length=" + listDecayModes.getDataBD().length);
        }

        for (int i = 0; i < NDK; i++) {
            ctx.statistic("MF8 MT457 RTYP (decay mode)", "RTYP=" + listDecayModes.getDataBD()[6 * i]);
        }


        // Decay general data
        MaterialId matId = ENDF_DatabaseIdConverter.ZA2MaterialId(ZA, LISO);
        DecayGeneralInfo decayGeneralInfo;
        // With no decay modes, the general info is built from C1 and C2 of the decay-modes LIST.
        // C2 must be an exact integer, or `intValueExact` throws `ArithmeticException`. Otherwise
        // the full constructor gets AWR and both lists.
        if (NDK <= 0) {
            decayGeneralInfo = new DecayGeneralInfo(matId, listDecayModes.getC1(), listDecayModes.getC2().intValueExact());
        } else {
            decayGeneralInfo = new DecayGeneralInfo(matId, AWR, listInfo, listDecayModes);
        }

        // One slot per radiation type, filled in the same order the spectrum blocks are read.
        Data[] datas = new Data[NSP];
        for (int i = 0; i < NSP; i++) {
            // Read list 3
            ENDF_LIST list3 = ctx.in.parseLIST();
            // The spectrum header LIST must be integral in C2 and must hold at least six values,
            // read at indexes 0 to 5 as FD, FC and average energy, each followed by its
            // uncertainty.
            int STYP = list3.getC2().intValueExact();
            int LCON = list3.getL1();
            int NER = list3.getN2();
            BigDecimal[] list3Data = list3.getDataBD();
            BigDecimal FD = list3Data[0];
            BigDecimal deltaFD = list3Data[1];
            BigDecimal ERavg = list3Data[2];
            BigDecimal deltaERavg = list3Data[3];
            BigDecimal FC = list3Data[4];
            BigDecimal deltaFC = list3Data[5];

            ctx.statistic("MF8 MT457 STYP (decay spectra type)", "STYP=" + STYP);
            ctx.statistic("MF8 MT457 LCON (continuum spectrum flag)", "LCON=" + LCON);
            ctx.statistic("MF8 MT457 LCON/STYP", "LCON=" + LCON + " STYP=" + STYP);

            // Adds NER to a running total keyed by spectrum type, so totals accumulate across all
            // materials that share the context.
            ctx.sum("STYP=" + STYP, NER);

            List<Data> spectraNodes = new ArrayList<>();

            // Discrete spectrum
            if (LCON != 1) {
                // NER discrete lines follow, one LIST each. When NER is 0, no line records are
                // read and an empty spectrum carrying only the average energy is added instead.
                if (NER > 0) {
                    DecayLine[] lines = new DecayLine[NER];
                    for (int j = 0; j < NER; j++) {
                        final ENDF_LIST list4 = ctx.in.parseLIST();
                        lines[j] = new DecayLine(list4);
                    }

                    DecayDiscreteSpectrum discreteSpectrum = new DecayDiscreteSpectrum(STYP, FD, deltaFD, lines, ERavg, deltaERavg);
                    spectraNodes.add(discreteSpectrum);

                    // Compute BTSPEC beta spectra when possible
                    if (BtSpec.canCompute(discreteSpectrum)) {
                        // Material type 2: isotope
                        if (matId.getType() == MaterialId.ISOTOPIC) {
                            final IsotopeMaterialId isotopeId = (IsotopeMaterialId) matId;
                            DecayBTSPECBetaSpectrum btSpec = new DecayBTSPECBetaSpectrum(discreteSpectrum, isotopeId);
                            spectraNodes.add(btSpec);
                            DecayBTSPECBetaIntensityIntegrals btIntensityIntegrals = new DecayBTSPECBetaIntensityIntegrals(discreteSpectrum, isotopeId);
                            spectraNodes.add(btIntensityIntegrals);
                            DecayBTSPECBetaLineShapesSpectrum btSpecShapes = new DecayBTSPECBetaLineShapesSpectrum(discreteSpectrum, isotopeId);
                            spectraNodes.add(btSpecShapes);
                        } else {
                            ctx.warning("BTSPEC: Cannot extract Z and A value", matId.toShortString());
                        }
                    }

                } else {
                    spectraNodes.add(new DecayEmptySpectrum(STYP, ERavg, deltaERavg));
                }
            }

            // Continuous spectrum, with or without discrete lines
            if (LCON != 0) {
                // The TAB1 holds the continuous spectrum, and its L2 is LCOV.
                ENDF_TAB1 tab1 = ctx.in.parseTAB1();
                int LCOV = tab1.getL2();
                spectraNodes.add(new DecayContinuousSpectrum(STYP, FC, deltaFC, tab1, ERavg, deltaERavg));
                // A nonzero LCOV means a covariance LIST follows. It must be consumed so the next
                // spectrum block starts on the right record.
                if (LCOV != 0) {
                    // The covariance LIST is read but not output
                    ctx.in.parseLIST();
                    ctx.statistic("MF8 MT457 LCOV", "LCOV=" + LCOV);
                }
            }

            // Write a single leaf if possible, otherwise group the spectra in a RadiationSpectra
            switch (spectraNodes.size()) {
                case 0:
                    datas[i] = null;
                    break;
                case 1:
                    datas[i] = spectraNodes.get(0);
                    break;
                // Two or more nodes are grouped. For example, LCON=2 with NER>0 gives a discrete
                // and a continuous spectrum, or BTSPEC adds three nodes to a discrete spectrum;
                // both share STYP and the average energy.
                default:
                    datas[i] = new RadiationSpectra(STYP, ERavg, deltaERavg, spectraNodes);
                    break;
            }
        }


        ctx.in.parseSEND();
        Location location = ctx.endMT();

        // output general info
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.DECAY);
        refs.setDatablockId(MaterialDatablockId.DECAY);

        // The general info, decay path data and spectra are all put under the same refs and the
        // same Location.
        ctx.output.put(refs, decayGeneralInfo, ctx.currentENDFRefs, location);

        // RuntimeDecayPathData
        // Add "decay daughters" information only for unstable isotopes (material type 2).
        if (!decayGeneralInfo.isStable() && refs.getMaterialId().getType() == MaterialId.ISOTOPIC) {
            ctx.output.put(refs, new RuntimeDecayPathData((IsotopeMaterialId) refs.getMaterialId()), ctx.currentENDFRefs, location);
        }

        // output discrete and continuous spectra
        for (int i = 0; i < datas.length; i++) {
            // A null slot leads to a warning naming NSP, and nothing is output for it.
            if (datas[i] != null) {
                ctx.output.put(refs, datas[i], ctx.currentENDFRefs, location);
            } else {
                ctx.warning("No discrete nor continuous spectrum !", "NSP=" + NSP);
            }
        }
    }

    /**
     * HEAD N1 gives NS, the number of products, and N2 gives NO, which selects the record type for
     * each product. The four header fields C1, C2, L1 and L2 of each record go straight to the
     * product constructor along with the context.
     */
    private void parseRadioactiveNuclideProduction(ENDF_FilterContext ctx, final int MT) throws ENDF_Exception, IOException, FormatFilterOutputException {
        ctx.beginMT(MT);
        ctx.statistic("MF8 Radioactive Nuclide production", "MT=" + MT);
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        final int LIS = head.getL1();
        final int LISO = head.getL2();
        final int NS = head.getN1();
        final int NO = head.getN2();
        List<RadioNuclideProductionProduct> products = new ArrayList<>();

        switch (NO) {
            // With NO=0, each product is a LIST that carries its own decay chain, so the LIST is
            // also passed whole to the chain product.
            case 0: {
                ctx.statistic("MF8 Radioactive Nuclide production", "NO=0 (Complete decay chain given in this MT)");
                for (int i = 0; i < NS; i++) {
                    ENDF_LIST list = ctx.in.parseLIST();
                    products.add(new RadioNuclideProductionProductDecayChain(ctx, list.getC1(), list.getC2(), list.getL1(), list.getL2(), list));
                }
                break;
            }
            // With NO=1, each product is a single CONT with no chain data, which relies on the
            // decay data of MT 457.
            case 1: {
                ctx.statistic("MF8 Radioactive Nuclide production", "NO=1 (Decay chain given in MT 457)");
                for (int i = 0; i < NS; i++) {
                    ENDF_CONT cont = ctx.in.parseCONT();
                    products.add(new RadioNuclideProductionProduct(ctx, cont.getC1(), cont.getC2(), cont.getL1(), cont.getL2()));
                }
                break;
            }
            default:
                // Thrown after `beginMT` and before any product record or SEND is read.
                throw new ENDF_Exception("ENDF_MF8Filter - Unexpected case", "MT=" + MT + " NO=" + NO);
        }

        ctx.in.parseSEND();
        Location location = ctx.endMT();

        // One reaction leaf per MT is wrapped in a node keyed by the target ZA, LIS and LISO.
        RadioNuclideProductionReaction dataLeaf = new RadioNuclideProductionReaction(new ReactionId(MT), products);
        RadioNuclideProduction dataNode = new RadioNuclideProduction(head.getZA(), LIS, LISO);
        dataNode.addData(dataLeaf);

        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
        // Data id slot 0 is set so the node lands under the radionuclide production entry within
        // the cross section category's general information block.
        refs.setDataId(0, RadioNuclideProduction.ID);
        ctx.output.put(refs, dataNode, ctx.currentENDFRefs, location);
    }
}
