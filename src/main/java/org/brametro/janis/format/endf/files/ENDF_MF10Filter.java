/*
 * Reads one MF10 section from ctx.in: a HEAD carrying the target ZA and the subsection count NS,
 * then NS TAB1 subsections, then SEND. Each subsection is dispatched on IZAP (the TAB1 L1) and MT:
 * fission entries become a single barn ENDF_CrossSection, while positive IZAP, or IZAP 0 outside
 * MT 18, becomes an ActivationCrossSection stored in an ActivationProductsNode together with a
 * yield ratio for that product. After SEND and endMT, the node and the fission cross section are
 * each output under the CROSS category with ReactionId(MT), only when present. Any ENDF_Exception
 * thrown here propagates to ENDF_FileFilter.parse, which logs it and skips to the section's SEND.
 * determineProduct is static and public, taking the MF number only for its statistics labels.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionRatio;
import org.brametro.janis.data.calculus.DataFunctionVirtual;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.cross.activation.ActivationCrossSection;
import org.brametro.janis.format.endf.data.cross.activation.ActivationProductsNode;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.math.units.NuclearUnit;

public class ENDF_MF10Filter extends ENDF_FileFilter {

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT)
            throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(MT);
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int ZA = head.getZA();
        // NS bounds the subsection loop; NS = 0 reads no TAB1, so nothing is output for this MT.
        int NS = head.getN1();
        ctx.statistic("MF10 NS (Nb of final states)", "NS=" + NS);
        ActivationProductsNode activationProductsNode = new ActivationProductsNode();
        // Holds at most one fission cross section per section; a second fission subsection throws.
        ENDF_CrossSection mt18CrossSection = null;
        // Products already added in this section, used to drop repeated products.
        Set<MaterialId> productsSet = new HashSet<MaterialId>();

        // loop on final parts
        for (int i = 0; i < NS; i++) {
            ENDF_TAB1 tab1 = ctx.in.parseTAB1();
            int IZAP = tab1.getL1(); // ZA number of final state (0 = fission)
            int LFS = tab1.getL2(); // excitation state of final particle (or fission order if ZAP=0)

            // IZAP 0 means fission only under MT 18; with any other MT it falls through to the
            // activation branch as a photon product.
            if (IZAP == 0 && MT == 18) { // Fission
                ctx.statistic("MF10", "fission (IZAP=" + tab1.getL1() + " LFS=" + tab1.getL2() + ")");
                if (mt18CrossSection != null) {
                    throw new ENDF_Exception("More than one sub-actinide or non-neutron induced fission cross section stored in MF10 for MT"
                                             + MT);
                }
                mt18CrossSection = parseSubsectionMT18(ctx, tab1);
            } else if (IZAP == -1) { // Indicates fission for sub-actinides and non-neutron induced fission

                ctx.statistic("MF10", "sub-actinide and non-neutron induced fission (IZAP=" + tab1.getL1()
                                      + " LFS=" + tab1.getL2() + ")");
                // IZAP -1 is accepted only when it is the sole subsection, e.g. NS = 2 throws even
                // if IZAP -1 comes first.
                if (NS != 1) {
                    throw new ENDF_Exception("MF10 NS must be set to 1 when using IZAP=-1");
                }
                if (mt18CrossSection != null) {
                    throw new ENDF_Exception("More than one sub-actinide or non-neutron induced fission cross section stored in MF10 for MT"
                                             + MT);
                }
                mt18CrossSection = parseSubsectionMT18(ctx, tab1);
            } else if (IZAP > 0 || (IZAP == 0 && MT != 18)) {// Special Photon ZA representation IZAP=0
                ctx.statistic("MF10", "activation");
                ActivationCrossSection activationCrossSection = parseSubsection(ctx, tab1, ZA, MT);
                MaterialId productId = activationCrossSection.getProductId();
                // Check for duplicate activation cross section, may happen when the
                // product is in two different excited state
                if (productsSet.add(productId)) {
                    activationProductsNode.addData(activationCrossSection);
                    // also add the yield for the current reaction on production, yield=cross_section/total_cross_section
                    RelativesRefs relativesRefsActivationCrossSection = new RelativesRefs();
                    // Numerator path: the activation cross section just added, found inside the
                    // node identified by ActivationProductsNode.ID.
                    relativesRefsActivationCrossSection.setDataIds(new DataId[] { ActivationProductsNode.ID,
                                                                                  activationCrossSection.getDataId() });

                    RelativesRefs relativesRefsSection = new RelativesRefs();
                    // Denominator path: the data identified by ENDF_CrossSection.ID, the same id
                    // given to the fission cross section built in this class.
                    relativesRefsSection.setDataIds(new DataId[] { ENDF_CrossSection.ID });

                    DataFunctionVirtual numerator = new DataFunctionLink(relativesRefsActivationCrossSection);
                    DataFunctionVirtual denominator = new DataFunctionLink(relativesRefsSection);
                    String dataName = "Yield for " + productId;
                    DataFunctionComputed activationYield = new DataFunctionRatio(dataName, numerator,
                                                                                 denominator, 1.0);
                    activationProductsNode.addData(activationYield);
                } else {
                    ctx.warning("Activation cross section already present", "Product "
                                                                            + productId.toShortString());
                }
            } else {
                // Reached only for IZAP below -1.
                throw new ENDF_Exception("Unexpected MF10 case ", "MT=" + MT + " IZAP=" + IZAP + " LFS="
                                                                  + LFS);
            }
        }
        // SEND must be consumed before endMT so the section ends where ENDF_FileFilter.parse
        // expects the next entry.
        ctx.in.parseSEND();

        Location location = ctx.endMT();
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(MT));
        // A section holding only a fission subsection leaves the node empty, and an empty node is
        // not output.
        if (activationProductsNode.getDatas().length > 0) {
            ctx.output.put(refs, activationProductsNode, ctx.currentENDFRefs, location);
        }
        if (mt18CrossSection != null) {
            // Uses the same refs and location as the activation node, so both land under the same
            // reaction.
            ctx.output.put(refs, mt18CrossSection, ctx.currentENDFRefs, location);
        }
    }

    /**
     * Determines product id, will manage several representations of product id.
     *
     * @param ctx
     * @param filterMF
     * @param ZATarget
     * @param MT
     * @param L1
     * @param L2
     * @return the product
     * @throws ENDF_Exception
     */
    public static MaterialId determineProduct(ENDF_FilterContext ctx, int filterMF, int ZATarget,
                                              int MT, int L1, int L2) throws ENDF_Exception {
        int IZAP;
        int LFSO;
        // TENDL case: L1 = 0, L2 = 0 with MT 5 returns the special photon id directly, without any
        // ZA conversion.
        if (L1 == 0 && L2 == 0 && MT == 5) {
            ctx.statistic("MF" + filterMF + " product representation", "TENDL IZAP=0 photon");
            return SpecialMaterialId.EXFOR_0_G_0; // TODO check use of MT=5
        } else if (L1 != 0) { // new format
            ctx.statistic("MF" + filterMF + " product representation", "new format");
            IZAP = L1;
            LFSO = L2;
        } else { // old format, with L1=0
            ctx.statistic("MF" + filterMF + " product representation", "old format");
            // Old format: the product ZA is derived from the target ZA, the current data type and
            // MT, while L2 still gives the state.
            int LFS = L2;
            // compute product's ZA number
            DataTypeId datatypeId = ctx.currentRefs.getDatatypeId();
            IZAP = ENDF_DatabaseIdConverter.determineZAProduct(ZATarget, datatypeId, MT);
            LFSO = LFS;
        }
        // Both numeric formats converge here to a MaterialId.
        return ENDF_DatabaseIdConverter.ZA2MaterialId(IZAP, LFSO);
    }

    /**
     * Parse a final products subsection for activation data
     *
     * @param ctx
     * @param tab1
     * @param ZATarget
     * @param MT
     * @return the activation cross section
     * @throws ENDF_Exception
     */
    private ActivationCrossSection parseSubsection(ENDF_FilterContext ctx, ENDF_TAB1 tab1, int ZATarget,
                                                   int MT) throws ENDF_Exception {
        // Passes 10 as the MF, so the statistics label reads "MF10 product representation".
        MaterialId productId = determineProduct(ctx, 10, ZATarget, MT, tab1.getL1(), tab1.getL2());
        return new ActivationCrossSection(productId, tab1);
    }

    /**
     * Parse a final products subsection for MT18, fission
     *
     * @param ctx
     * @param tab1
     * @return the cross section
     */
    @SuppressWarnings("static-method")
    private ENDF_CrossSection parseSubsectionMT18(ENDF_FilterContext ctx, ENDF_TAB1 tab1) {
        // ZAP=0 and LFS=0 are supposed to mean fission, LFS being the fission order
        return new ENDF_CrossSection(ENDF_CrossSection.ID, tab1, NuclearUnit.BARN);
    }
}
