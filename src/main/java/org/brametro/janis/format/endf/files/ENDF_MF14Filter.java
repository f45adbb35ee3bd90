/*
 * Reads one MF14 photon angular distribution section, dispatching on the HEAD fields LI and LTT
 * and using NK and NI as record counts. LI 1 yields a single all-isotropic entry with no further
 * records. LI 0 reads NI CONT records as isotropic entries, then NK minus NI records, TAB2 with
 * LIST for LTT 1 (Legendre) or TAB2 with TAB1 for LTT 2 (tabulated). After SEND the entries are
 * collected in file order into a PhotonAngularDistributions node, output under the ANGULAR
 * category with ReactionId(MT). Unknown LI or LTT throws before SEND is read.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.photonproduction.PhotonAngDistAllIsotropic;
import org.brametro.janis.format.endf.data.photonproduction.PhotonAngDistIsotropic;
import org.brametro.janis.format.endf.data.photonproduction.PhotonAngDistLegendre;
import org.brametro.janis.format.endf.data.photonproduction.PhotonAngDistTabulated;
import org.brametro.janis.format.endf.data.photonproduction.PhotonAngularDistributions;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_TAB2;

public class ENDF_MF14Filter extends ENDF_FileFilter {

    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT)
            throws FormatFilterOutputException, ENDF_Exception, IOException {
        ctx.beginMT(MT);
        ENDF_HEAD head = ctx.in.parseHEAD(ctx);

        int LI = head.getL1();
        int LTT = head.getL2();
        int NK = head.getN1();
        int NI = head.getN2();
        List<Data> datasList;
        switch (LI) {
            case 0:
                switch (LTT) {
                    case 1:
                        ctx.statistic("MF14", "Legendre (LI=0, LTT=1)");
                        datasList = legendre(ctx, MT, NK, NI);
                        break;
                    case 2:
                        ctx.statistic("MF14", "Tabulated (LI=0, LTT=2)");
                        datasList = tabulated(ctx, MT, NK, NI);
                        break;
                    default:
                        throw new ENDF_Exception("MF14 : Unknown LTT", "LTT=[" + LTT + "] (LI=" + LI + ")");
                }
                break;
            case 1:
                ctx.statistic("MF14", "All isotropic (LI=1)");
                datasList = allIsotropic(ctx, MT);
                break;
            default:
                throw new ENDF_Exception("MF14 : Unknown LI", LI);
        }
        // Read once after every branch, so the helpers must not consume SEND themselves.
        ctx.in.parseSEND();
        Location location = ctx.endMT();
        // Entries are added in list order, so the isotropic ones come first.
        PhotonAngularDistributions node = new PhotonAngularDistributions();
        for (Data data : datasList) {
            node.addData(data);
        }
        AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.ANGULAR);
        refs.setDatablockId(new ReactionId(MT));
        ctx.output.put(refs, node, ctx.currentENDFRefs, location);
    }

    /**
     * @param ctx
     * @param MT
     * @return the angular distribution
     */
    @SuppressWarnings("static-method")
    private List<Data> allIsotropic(ENDF_FilterContext ctx, int MT) {
        // Reads no records; ctx and MT are unused.
        return Collections.<Data>singletonList(new PhotonAngDistAllIsotropic());
    }

    /**
     * @param ctx
     * @param MT
     * @param NI
     * @param NK
     * @return the angular distribution
     * @throws ENDF_Exception
     * @throws IOException
     */
    private List<Data> legendre(ENDF_FilterContext ctx, int MT, int NK, int NI)
            throws ENDF_Exception, IOException {
        ctx.statistic("MF14", "Legendre : NI=" + NI + ", NK=" + NK);
        // NK is only the initial capacity. For NK = 5, NI = 2 this reads 2 CONT then 3 TAB2
        // records, giving 5 entries.
        List<Data> result = new ArrayList<Data>(NK);
        for (int i = 0; i < NI; i++) {
            ENDF_CONT cont = ctx.in.parseCONT();
            result.add(new PhotonAngDistIsotropic(cont));
        }

        // If NI exceeds NK the count is negative and the loop does not run.
        for (int i = 0; i < NK - NI; i++) {
            ENDF_TAB2 tab2list = ctx.in.parseTAB2LIST();
            ctx.statistic(tab2list);
            result.add(new PhotonAngDistLegendre(tab2list));
        }
        return result;
    }

    /**
     * @param ctx
     * @param MT
     * @param NI
     * @param NK
     * @return the angular distribution
     * @throws ENDF_Exception
     * @throws IOException
     */
    private List<Data> tabulated(ENDF_FilterContext ctx, int MT, int NK, int NI)
            throws ENDF_Exception, IOException {
        ctx.statistic("MF14", "Tabulated : NI=" + NI + ", NK=" + NK);
        List<Data> result = new ArrayList<Data>(NK);
        for (int i = 0; i < NI; i++) {
            ENDF_CONT cont = ctx.in.parseCONT();
            result.add(new PhotonAngDistIsotropic(cont));
        }

        // Same layout as legendre, but each remaining record is a TAB2 followed by TAB1 records.
        for (int i = 0; i < NK - NI; i++) {
            ENDF_TAB2 tab2tab1 = ctx.in.parseTAB2TAB1();
            ctx.statistic(tab2tab1);
            result.add(new PhotonAngDistTabulated(tab2tab1));
        }
        return result;
    }
}
