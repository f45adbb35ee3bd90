/*
 * Parses one MF15 section and publishes it as a single PhotonEnergyDistributions node under
 * category ENERGETIC, using the section's MT as the reaction id. The HEAD's N1 gives the number of
 * subsections. Each subsection is a fractional-probability TAB1 followed by a TAB2 of TAB1
 * distributions, and both are read in that order before the closing SEND.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.photonproduction.PhotonEnergDistComponent;
import org.brametro.janis.format.endf.data.photonproduction.PhotonEnergDistFractionnalProbability;
import org.brametro.janis.format.endf.data.photonproduction.PhotonEnergDistPartial;
import org.brametro.janis.format.endf.data.photonproduction.PhotonEnergyDistributions;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TAB2;

public class ENDF_MF15Filter extends ENDF_FileFilter {

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT) throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(MT);
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        // NC parsing
        int NC = head.getN1();
        ctx.statistic("MF15", "NC=" + NC);
        // MT Subsection parsing
        List<Data> datas;
        // With exactly one subsection the parts are added directly to the node. Otherwise each
        // subsection is wrapped in a PhotonEnergDistComponent numbered from 1; for NC = 3 these
        // are (1, 3), (2, 3) and (3, 3). NC = 0 takes the loop branch, runs it zero times and
        // publishes an empty node.
        if (NC == 1) {
            datas = parseSingleSubsection(ctx);
        } else {
            // multiple subsections
            datas = new ArrayList<>(NC);
            for (int i = 0; i < NC; i++) {
                List<Data> componentDatas = parseMultiSubsection(ctx);
                PhotonEnergDistComponent component = new PhotonEnergDistComponent(i + 1, NC);
                for (Data data : componentDatas) {
                    component.addData(data);
                }
                datas.add(component);
            }
        }
        // SEND parsing
        ctx.in.parseSEND();
        Location location = ctx.endMT();
        // Output
        PhotonEnergyDistributions node = new PhotonEnergyDistributions();
        for (Data data : datas) {
            node.addData(data);
        }

        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.ENERGETIC);
        refs.setDatablockId(new ReactionId(MT));
        ctx.output.put(refs, node, ctx.currentENDFRefs, location);
    }

    /**
     * Returns one or two items, the distribution alone or the probability followed by the
     * distribution.
     */
    private List<Data> parseSingleSubsection(ENDF_FilterContext ctx) throws ENDF_Exception, IOException {
        List<Data> result = new ArrayList<>();
        // TAB1 - fractional probability (omitted from output when constant 1.0)
        ENDF_TAB1 tab1 = ctx.in.parseTAB1();
        PhotonEnergDistFractionnalProbability fp = new PhotonEnergDistFractionnalProbability(tab1);
        // TAB2/TAB1 - u
        ENDF_TAB2 tab2tab1 = ctx.in.parseTAB2TAB1();
        ctx.statistic(tab2tab1);
        PhotonEnergDistPartial dist = new PhotonEnergDistPartial(tab2tab1);
        // The probability is left out only when it is constant and equal to exactly 1.0 as a
        // double; any other constant, or any energy-dependent probability, is kept in front of the
        // distribution.
        if (fp.isConstant() && fp.getConstantValue() == 1.0) {
            ctx.statistic("MF15", "One partial, simple fractionnal probability (=1.0)");
            result.add(dist);
        } else {
            ctx.statistic("MF15", "One partial, fractionnal probability is not 1.0");
            result.add(fp);
            result.add(dist);
        }
        return result;
    }

    /**
     * Always returns two items, the probability and then the distribution, whatever values the
     * probability holds; the caller adds them in that order to the component.
     */
    private List<Data> parseMultiSubsection(ENDF_FilterContext ctx) throws ENDF_Exception, IOException {
        List<Data> result = new ArrayList<>();
        // TAB1 - fractional probability
        ENDF_TAB1 tab1 = ctx.in.parseTAB1();
        PhotonEnergDistFractionnalProbability fp = new PhotonEnergDistFractionnalProbability(tab1);
        // TAB2/TAB1 - u
        ENDF_TAB2 tab2tab1 = ctx.in.parseTAB2TAB1();
        ctx.statistic(tab2tab1);
        PhotonEnergDistPartial dist = new PhotonEnergDistPartial(tab2tab1);
        result.add(fp);
        result.add(dist);
        return result;
    }
}
