/*
 * Parses the MF1 part of an ERRORR material, decoding only MT451 and skipping any other MT. MT451
 * is read as HEAD, LIST and SEND. Its header flags are checked, and the energy-group bounds from
 * the LIST are stored in a new data node. The context's reference fields (data type, category,
 * material, reaction, MAT, Z, A, state) are then filled before the node goes to the output. The
 * material id set here is read back by the material filter right after this call.
 */
package org.brametro.janis.format.errorr.filters;

import java.io.IOException;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endflike.ENDFLike_ZapFilter;
import org.brametro.janis.format.errorr.ERRORR_Exception;
import org.brametro.janis.format.errorr.ERRORR_FilterContext;
import org.brametro.janis.format.errorr.data.ERRORR_DataNode;
import org.brametro.janis.format.errorr.data.ERRORR_GroupsData;

public class ERRORR_MF1Filter extends ERRORR_FileFilter {

    @Override
    public void parseMT(final ERRORR_FilterContext fc, final int MT)
            throws FormatFilterOutputException, ERRORR_Exception,
            ENDF_Exception, IOException {
        // Any MT other than 451 is consumed without producing data, which leaves the stream at the
        // start of the next section.
        switch (MT) {
        case 451:
            parseMT451(fc);
            break;
        default:
            ENDFLike_ZapFilter.skipMT(fc, 1, MT);
        }
    }

    private void parseMT451(final ERRORR_FilterContext fc)
            throws FormatFilterOutputException, ERRORR_Exception,
            ENDF_Exception, IOException {
        // beginMT must come before the reads so that endMT can return the location spanning HEAD
        // through SEND.
        fc.beginMT(1, 451);
        final ENDF_HEAD head = fc.in.parseHEAD(fc);
        final int ZA = head.getZA();
        final int N1 = head.getN1();
        // Any N1 other than -11 aborts this section with an ERRORR_Exception that carries the
        // value found.
        if (N1 != -11) {
            throw new ERRORR_Exception(
                    "Unexpected N1 value, expecting -11",
                    Integer.toString(N1));
        }
        final ENDF_LIST list = fc.in.parseLIST();
        final int nbGroups = list.getL1();
        // G groups need G+1 bounds, so the LIST length N1 must be L1+1; for example, L1=30
        // requires N1=31.
        if (list.getN1() != nbGroups + 1) {
            throw new ERRORR_Exception("L1 and N1 mismatch", "L1=" + nbGroups
                    + " N1=" + list.getN1());
        }
        fc.in.parseSEND();
        final Location location = fc.endMT();

        final ERRORR_GroupsData groupsData = new ERRORR_GroupsData();
        double[] data = list.getData();
        // The whole LIST payload becomes the group bounds, unchanged in order.
        groupsData.setEnergyGroupsBounds(data);
        DataNode datanode = new ERRORR_DataNode();
        datanode.addData(groupsData);
        // The material id is built from ZA with state 0, matching the state stored below.
        final MaterialId materialId = ENDF_DatabaseIdConverter.ZA2MaterialId(
                ZA, 0);

        fc.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
        fc.currentRefs.setCategoryId(CategoryId.CROSS);
        fc.currentRefs.setMaterialId(materialId);
        fc.currentRefs.setDatablockId(new ReactionId(451));
        fc.currentRefs.setDataIds(new DataId[] { datanode.getDataId() });

        fc.currentERRORRRefs.setMat1(fc.in.getLastMAT());
        // ZA packs charge and mass as Z*1000+A; for example, ZA=92235 gives Z=92 and A=235.
        fc.currentERRORRRefs.setZ(ZA / 1000);
        fc.currentERRORRRefs.setA(ZA % 1000);
        fc.currentERRORRRefs.setState(0);
        // Output is written only after every reference field is set, because it receives the
        // current references.
        fc.output.put(fc.currentRefs, datanode, fc.getCurrentFormatRefs(),
                location);
    }
}
