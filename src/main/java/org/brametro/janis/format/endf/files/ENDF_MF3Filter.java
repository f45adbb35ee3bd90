package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Parses MF3, the reaction cross sections: HEAD, one TAB1 (QM, QI, 0, LR, NR, NP) of the cross
 * section against the incident energy, SEND. The energy release rates (MT 301-450, MT 444 being
 * the damage energy production) are in eV-barn, the parameters mu-bar, xi and gamma (MT 251-253)
 * dimensionless.
 */
public class ENDF_MF3Filter extends ENDF_FileFilter {

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT)
            throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(MT);
        ctx.in.parseHEAD(ctx);
        ENDF_TAB1 tab1 = ctx.in.parseTAB1();
        ctx.in.parseSEND();
        Location location = ctx.endMT();

        DataLeafId id;
        Unit unit;
        // MT 444 lies inside 301-450, so it must be tested before the heating range or it would be
        // stored as a heating value.
        if (MT == 444) {
            id = ENDF_CrossSection.DAMAGEID;
            unit = ENDF_CrossSection.EV_BARN;
        } else if (MT >= 301 && MT <= 450) {
            id = ENDF_CrossSection.HEATINGID;
            unit = ENDF_CrossSection.EV_BARN;
        } else if (MT >= 251 && MT <= 253) {
            id = ENDF_CrossSection.ID;
            unit = Unit.DIMENSIONLESS;
        } else {
            // Every other MT, including values outside all the listed ranges, is taken as a cross
            // section in barns.
            id = ENDF_CrossSection.ID;
            unit = NuclearUnit.BARN;
        }
        // LR is only counted for statistics. It is not stored with the data.
        ctx.statistic("MF3 LR (complex breakup)", "LR=" + tab1.getL2());
        ENDF_CrossSection data = new ENDF_CrossSection(id, tab1, unit);

        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(MT));
        ctx.output.put(refs, data, ctx.currentENDFRefs, location);
    }
}
