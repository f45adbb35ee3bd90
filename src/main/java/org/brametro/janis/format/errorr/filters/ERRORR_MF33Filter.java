/*
 * Parses an MF33 covariance section of an ERRORR material into one matrix per subsection announced
 * by the HEAD. Each subsection starts with a CONT that names the partner material and reaction and
 * the group count. Its rows then come from successive LIST records until the last group's row is
 * read. Once SEND closes the section, all matrices are placed in one data node, which goes to the
 * output under reaction MT. The material id is not set here, so it stays the one stored while
 * parsing MF1 MT451.
 */
package org.brametro.janis.format.errorr.filters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.errorr.ERRORR_Exception;
import org.brametro.janis.format.errorr.ERRORR_FilterContext;
import org.brametro.janis.format.errorr.data.ERRORR_DataNode;
import org.brametro.janis.format.errorr.data.ERRORR_Matrices;

public class ERRORR_MF33Filter extends ERRORR_FileFilter {

    @Override
    public void parseMT(final ERRORR_FilterContext fc, final int MT)
            throws FormatFilterOutputException, ERRORR_Exception,
            ENDF_Exception, IOException {
        // This MF value is also used as the partner MF of every matrix, so each matrix pairs MF33
        // with MF33.
        final int MF = 33;
        fc.beginMT(MF, MT);
        fc.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
        fc.currentRefs.setCategoryId(CategoryId.CROSS);
        final ENDF_HEAD head = fc.in.parseHEAD(fc);
        // N2 of the HEAD counts the subsections; with zero, no matrix is built and the next record
        // read is the SEND.
        final int nbMatrices = head.getN2();
        // The MAT is taken from the line just read, which is the HEAD.
        final int MAT = fc.in.getLastMAT();
        fc.currentERRORRRefs.setMat1(MAT);
        final List<ERRORR_Matrices> matricesList = new ArrayList<>(nbMatrices);
        for (int i = 0; i < nbMatrices; i++) {
            final ENDF_CONT cont = fc.in.parseCONT();
            final int MAT1 = cont.getL1();
            final int MT1 = cont.getL2();
            final int nbGroups = cont.getN2();
            final int MF1 = MF;
            // A zero MAT1 or MT1 refers to the current material or reaction
            final ERRORR_Matrices matrix = new ERRORR_Matrices(MAT, MF, MT,
                    MAT1 == 0 ? MAT : MAT1, MF1, MT1 == 0 ? MT : MT1, nbGroups);
            boolean more = true;
            while (more) {
                final ENDF_LIST list = fc.in.parseLIST();
                // L2 is the first partner-group column covered by this row's data, and N2 is the
                // row's own group index.
                final int iFirstGivenMT1Group = list.getL2();
                final int iMTGroup = list.getN2();
                matrix.addRow(iMTGroup, iFirstGivenMT1Group, list.getData());
                // Rows may be omitted: with 30 groups, a subsection could end after rows 1, 5 and
                // 30, since only the row equal to the group count ends it.
                if (iMTGroup == nbGroups) {
                    more = false;
                }
            }
            matricesList.add(matrix);
        }
        // One SEND closes the whole section, after all of its subsections.
        fc.in.parseSEND();
        final Location location = fc.endMT();

        final ERRORR_DataNode datanode = new ERRORR_DataNode();
        for (final ERRORR_Matrices matrix : matricesList) {
            datanode.addData(matrix);
        }

        // The data node is linked to the references through its data id, under reaction MT.
        fc.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
        fc.currentRefs.setCategoryId(CategoryId.CROSS);
        fc.currentRefs.setDatablockId(new ReactionId(MT));
        fc.currentRefs.setDataIds(new DataId[] { datanode.getDataId() });
        fc.output.put(fc.currentRefs, datanode, fc.getCurrentFormatRefs(),
                location);
    }

}
