/*
 * Reads one MF23 section and stores it as a smooth cross section under the CROSS category and the
 * reaction of the section's MT.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.photoelectroatomic.ENDF_SmoothCrossSection;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * Parses MF23, the photo-atomic and electro-atomic interaction cross sections: HEAD, one TAB1
 * (EPE, EFL, 0, 0, NR, NP), SEND.
 */
public class ENDF_MF23Filter extends ENDF_FileFilter {

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT)
            throws FormatFilterOutputException, ENDF_Exception, IOException {
        // beginMT comes before the records and endMT after SEND, so the Location returned spans
        // the whole section.
        ctx.beginMT(MT);
        ctx.in.parseHEAD(ctx);
        ENDF_TAB1 tab1 = ctx.in.parseTAB1();
        ctx.in.parseSEND();
        Location location = ctx.endMT();

        // These refs start from the material's current refs and gain the category and the
        // reaction.
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(MT));
        ctx.output.put(refs, new ENDF_SmoothCrossSection(tab1), ctx.currentENDFRefs, location);
    }
}
