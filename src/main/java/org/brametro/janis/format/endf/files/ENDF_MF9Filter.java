/*
 * Reads one MF9 section into an ActivationProductsNode. The HEAD gives ZA and the count NS, then
 * NS TAB1 records follow. Each record's product is found from ZA, MT and the record's L1 and L2
 * through the MF10 filter, and the record becomes one yield. The node is output only if it holds
 * at least one yield.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.cross.activation.ActivationProductsNode;
import org.brametro.janis.format.endf.data.cross.activation.ActivationYield;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * Parses MF9, the multiplicities of the radioactive products: HEAD (ZA, AWR, LIS, 0, NS, 0), then
 * per final state a TAB1 (QM, QI, IZAP, LFS, NR, NP) of the yield against the incident energy.
 */
public class ENDF_MF9Filter extends ENDF_FileFilter {

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT)
            throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(MT);
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        int ZA = head.getZA();
        // N1 holds NS; an NS of 0 or less reads no TAB1 at all.
        int NS = head.getN1();
        ctx.statistic("MF9 NS (Nb of final states)", "NS=" + NS);
        ActivationProductsNode node = new ActivationProductsNode();
        for (int i = 0; i < NS; i++) {
            ENDF_TAB1 tab1 = ctx.in.parseTAB1();
            // MF 9 is passed so the shared product lookup knows which file is asking.
            MaterialId productId = ENDF_MF10Filter.determineProduct(ctx, 9, ZA, MT, tab1.getL1(), tab1.getL2());
            ActivationYield yield = new ActivationYield(productId, tab1);
            // When two states give the same product, the first yield is kept and the later one
            // only raises a warning.
            if (node.isDataPresent(yield.getDataId())) {
                ctx.warning("Activation yield already present", "Product " + productId.toShortString());
            } else {
                node.addData(yield);
            }
        }
        // SEND is read only after all NS records.
        ctx.in.parseSEND();
        Location location = ctx.endMT();

        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(MT));
        // An empty node is not output, but the section has still been read through to its end.
        if (node.getDatas().length > 0) {
            ctx.output.put(refs, node, ctx.currentENDFRefs, location);
        }
    }
}
