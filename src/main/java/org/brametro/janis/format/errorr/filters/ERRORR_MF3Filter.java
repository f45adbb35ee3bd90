/*
 * Parses an MF3 section of an ERRORR material, which holds a single LIST record followed by SEND.
 * The LIST is wrapped in an averaged-section object and placed in a new data node. The node's id
 * is recorded in the context references together with the neutron data type, the cross-section
 * category and reaction MT, and the node is then sent to the output.
 */
package org.brametro.janis.format.errorr.filters;

import java.io.IOException;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.errorr.ERRORR_Exception;
import org.brametro.janis.format.errorr.ERRORR_FilterContext;
import org.brametro.janis.format.errorr.data.ERRORR_AveragedSection;
import org.brametro.janis.format.errorr.data.ERRORR_DataNode;

public class ERRORR_MF3Filter extends ERRORR_FileFilter {

    @Override
    public void parseMT(final ERRORR_FilterContext fc, final int MT)
            throws FormatFilterOutputException, ERRORR_Exception,
            ENDF_Exception, IOException {
        // beginMT comes before the reads so that endMT's location covers the LIST and the SEND.
        fc.beginMT(3, MT);
        final ENDF_LIST list = fc.in.parseLIST();
        fc.in.parseSEND();
        final Location location = fc.endMT();

        // How the LIST values are interpreted is left entirely to the averaged-section
        // constructor.
        final ERRORR_AveragedSection rawSection = new ERRORR_AveragedSection(
                list);

        DataNode datanode = new ERRORR_DataNode();
        datanode.addData(rawSection);
        fc.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
        fc.currentRefs.setCategoryId(CategoryId.CROSS);
        fc.currentRefs.setDatablockId(new ReactionId(MT));
        fc.currentRefs.setDataIds(new DataId[] { datanode.getDataId() });
        fc.output.put(fc.currentRefs, datanode, fc.getCurrentFormatRefs(),
                location);
    }

}
