/*
 * Reads one MF13 photon production cross section section: a HEAD giving NK in N1, an extra leading
 * TAB1 flagged true when NK is above 1, then NK TAB1 records flagged false, and finally SEND.
 * Later records with a DataId already present are warned about and dropped. The container goes to
 * the output under the CROSS category with ReactionId(MT).
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.photonproduction.PhotonProductionCrossSection;
import org.brametro.janis.format.endf.data.photonproduction.PhotonProductionCrossSections;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

public class ENDF_MF13Filter extends ENDF_FileFilter {

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT)
            throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(MT);
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);

        int NK = head.getN1();
        ctx.statistic("MF13", "NK=" + NK);
        PhotonProductionCrossSections data = new PhotonProductionCrossSections();
        // NK = 2 reads three TAB1 records, NK = 1 reads one; NK = 0 reads none and outputs an
        // empty container.
        if (NK > 1) {
            ENDF_TAB1 tab1 = ctx.in.parseTAB1();
            PhotonProductionCrossSection cs = new PhotonProductionCrossSection(true, tab1);
            data.addData(cs);
        }
        for (int i = 0; i < NK; i++) {
            ENDF_TAB1 tab1 = ctx.in.parseTAB1();
            PhotonProductionCrossSection cs = new PhotonProductionCrossSection(false, tab1);
            if (data.isDataPresent(cs.getDataId())) {
                ctx.warning("[" + cs.getDataId() + "] already present !");
            } else {
                data.addData(cs);
            }
        }
        ctx.in.parseSEND();
        Location location = ctx.endMT();
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(MT));
        ctx.output.put(refs, data, ctx.currentENDFRefs, location);
    }
}
