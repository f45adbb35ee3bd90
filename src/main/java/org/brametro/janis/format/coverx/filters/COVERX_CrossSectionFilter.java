package org.brametro.janis.format.coverx.filters;

import java.io.IOException;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.coverx.COVERX_DatabaseIdConverter;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.janis.format.coverx.COVERX_FilterContext;
import org.brametro.janis.format.coverx.COVERX_Refs;
import org.brametro.janis.format.coverx.data.COVERX_CrossSection;
import org.brametro.janis.format.coverx.data.COVERX_DataNode;
import org.brametro.janis.format.coverx.data.COVERX_DataType;
import org.brametro.janis.format.coverx.data.COVERX_RelStdDev;
import org.brametro.janis.format.coverx.data.COVERX_WeightingOption;

public class COVERX_CrossSectionFilter {

    /**
     * The marker includes its leading and trailing spaces, so the first 4 characters of the block
     * must match exactly, ignoring case.
     */
    private static final String MARKER_CROSSSECTION = " 6D ";

    public static void parseCrossSection(final COVERX_FilterContext ctx, final int nbGroups, final COVERX_DataType coverxType,
            final int scaleMat, final int scaleMt, final COVERX_WeightingOption weightingOption)
            throws COVERX_Exception, FormatFilterOutputException, IOException {

        //Begin reading a new set of lines
        ctx.beginBlocks();

        //Read and check the header of the 'cross-section' block
        final String marker = ctx.in.readHollerith(4);
        if (!MARKER_CROSSSECTION.equalsIgnoreCase(marker)) {
            throw new COVERX_Exception("Marker [" + MARKER_CROSSSECTION + "] not found");
        }

        final double[] xs = new double[nbGroups];
        final double[] err = new double[nbGroups];

        //Read nbGroups number of cross-section values, 5 values on the first line, then 6 per line
        boolean lastLineComplete = false;
        for (int i = 0; i < nbGroups; i++) {
            xs[i] = ctx.in.readE12dot4();
            lastLineComplete = false;
            // Values 1 to 5 fill the first line and every 6th value after that ends a line, so
            // with 8 groups a line break follows values 5 and 11 only.
            if (((i + 1) == 5) || (((i + 1) - 5) % 6 == 0)) {
                ctx.in.newLine();
                lastLineComplete = true;
            }
        }

        //Read nbGroups number of error values, continuing the same line layout
        for (int i = 0; i < nbGroups; i++) {
            err[i] = ctx.in.readE12dot4();
            lastLineComplete = false;
            // The error values continue the count started by the cross-sections, so with 8 groups
            // the first error is value 9 and the break falls after error 3 (overall value 11).
            if (((nbGroups + i + 1) == 5) || (((nbGroups + i + 1) - 5) % 6 == 0)) {
                ctx.in.newLine();
                lastLineComplete = true;
            }
        }

        //ensure the line is terminated (if not, jump to next line)
        if (!lastLineComplete) {
            ctx.in.newLine();
        }

        //end reading the set of lines
        final Location location = ctx.endBlocks();

        //Create and fill the COVERX_CrossSection module data node
        final boolean isRelError = coverxType.isRelativeError();
        // Both data objects are built from the same xs and err arrays; whether err is absolute or
        // relative comes from the data type.
        final COVERX_CrossSection coverxXs = new COVERX_CrossSection(xs, err, isRelError, weightingOption);

        //Create and fill the COVERX_RelStdDev module data node
        final COVERX_RelStdDev coverxRelStdDev = new COVERX_RelStdDev(xs, err, isRelError);

        //Create the JANIS index record for this cross-section DataNode
        final DataNode datanode = new COVERX_DataNode();
        datanode.addData(coverxXs);
        datanode.addData(coverxRelStdDev);

        //Fill the JANIS index record for this cross-section DataNode
        ctx.currentCOVERXRefs = new COVERX_Refs(scaleMat, scaleMt, nbGroups, coverxType, weightingOption);
        ctx.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
        ctx.currentRefs.setCategoryId(CategoryId.CROSS);
        ctx.currentRefs.setMaterialId(COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(scaleMat));
        ctx.currentRefs.setDatablockId(COVERX_DatabaseIdConverter.scaleMtToDataBlockId(scaleMt));
        ctx.currentRefs.setDataIds(new DataId[]{datanode.getDataId()});

        //Return (register) the JANIS item for this cross-section DataNode
        ctx.output.put(ctx.currentRefs, datanode, ctx.getCurrentFormatRefs(), location);
    }
}
