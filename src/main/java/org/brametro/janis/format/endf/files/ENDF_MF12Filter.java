/*
 * Reads one MF12 photon production section: a HEAD whose L1 (LO) selects the layout, then the
 * body, then SEND. LO 1 builds multiplicities from TAB1 records, LO 2 builds a transition
 * probability array from one LIST, and LO 3 is skipped line by line through SEND. The result goes
 * to the output under the CROSS category with ReactionId(MT). For LO 3 the data put is null, and
 * an unknown LO throws before SEND is read.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.data.Data;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.photonproduction.PhotonProductionMultiplicities;
import org.brametro.janis.format.endf.data.photonproduction.PhotonProductionMultiplicity;
import org.brametro.janis.format.endf.data.photonproduction.TransitionProbabilityArray;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

public class ENDF_MF12Filter extends ENDF_FileFilter {

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT)
            throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(MT);
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);

        int LO = head.getL1();
        // Needed because parseLO3 already consumes SEND; reading it again would read the line
        // after the section.
        boolean sendAlreadyParsed = false;
        Data data = null;
        switch (LO) {
            case 1:
                ctx.statistic("MF12", "Multiplicities (LO=1)");
                data = parseMultiplicities(ctx, head.getN1());
                break;
            case 2:
                ctx.statistic("MF12", "Transition Probability Arrays (LO=2)");
                data = parseTransitionProbabilityArrays(ctx, head.getL2(), head.getN1());
                break;
            case 3:
                ctx.statistic("MF12", "New option (LO=3)");
                // N1 and N2 are passed but not used by parseLO3.
                parseLO3(ctx, head.getN1(), head.getN2());
                sendAlreadyParsed = true;
                break;
            default:
                throw new ENDF_Exception("MF12 : unknown LO option", "LO=[" + LO + "]");
        }

        if (!sendAlreadyParsed) {
            ctx.in.parseSEND();
        }
        Location location = ctx.endMT();
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.CROSS);
        refs.setDatablockId(new ReactionId(MT));
        // data is still null here in the LO 3 case.
        ctx.output.put(refs, data, ctx.currentENDFRefs, location);
    }

    /**
     * @param ctx
     * @param NK
     * @return the multiplicities
     * @throws ENDF_Exception
     * @throws IOException
     */
    private Data parseMultiplicities(ENDF_FilterContext ctx, int NK) throws ENDF_Exception, IOException {
        ctx.statistic("MF12 LO=1 (Multiplicities)", "NK=" + NK);
        PhotonProductionMultiplicities result = new PhotonProductionMultiplicities();
        // With NK above 1, an extra leading TAB1 flagged true is read before the NK partial
        // records, e.g. NK = 3 reads four TAB1 and NK = 1 reads one.
        if (NK > 1) {
            ENDF_TAB1 tab1 = ctx.in.parseTAB1();
            PhotonProductionMultiplicity py = new PhotonProductionMultiplicity(true, tab1);
            result.addData(py);
        }
        for (int i = 0; i < NK; i++) {
            ENDF_TAB1 tab1 = ctx.in.parseTAB1();
            PhotonProductionMultiplicity py = new PhotonProductionMultiplicity(false, tab1);
            // A repeated DataId keeps the first record and only warns about the later one.
            if (result.isDataPresent(py.getDataId())) {
                ctx.warning("[" + py.getDataId() + "] already present !");
            } else {
                result.addData(py);
            }
        }
        return result;
    }

    /**
     * @param ctx
     * @param LG
     * @param NS
     * @return the transition probability arrays
     * @throws ENDF_Exception
     * @throws IOException
     */
    private Data parseTransitionProbabilityArrays(ENDF_FilterContext ctx, int LG, int NS)
            throws ENDF_Exception, IOException {
        ENDF_LIST list = ctx.in.parseLIST();
        // LG and NS from the HEAD are handed on with the LIST; NT is read back only for the
        // statistics.
        TransitionProbabilityArray result = new TransitionProbabilityArray(LG, NS, list);
        ctx.statistic("MF12 LO=2 (Transition Probability Arrays)", "NT=" + result.getNT());
        return result;
    }

    /**
     * @param ctx
     * @param NC
     * @param NIS
     * @throws ENDF_Exception
     * @throws IOException
     */
    private void parseLO3(ENDF_FilterContext ctx, int NC, int NIS) throws ENDF_Exception, IOException {
        // NC and NIS not used, the section is skipped up to SEND
        ctx.warning("MF12 LO=3 skipped : need documentation");
        boolean sendMet = false;
        // Consumes lines until skipLine returns true, which also consumes SEND.
        while (!sendMet) {
            sendMet = ctx.in.skipLine();
        }
    }

}
