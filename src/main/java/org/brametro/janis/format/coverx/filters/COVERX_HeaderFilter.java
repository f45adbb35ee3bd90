package org.brametro.janis.format.coverx.filters;

import java.io.IOException;
import java.util.Arrays;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.coverx.COVERX_DatabaseIdConverter;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.janis.format.coverx.COVERX_FilterContext;
import org.brametro.janis.format.coverx.COVERX_Refs;
import org.brametro.janis.format.coverx.data.COVERX_DataNode;
import org.brametro.janis.format.coverx.data.COVERX_DataType;
import org.brametro.janis.format.coverx.data.COVERX_FileControlBlock;
import org.brametro.janis.format.coverx.data.COVERX_FileDescription;
import org.brametro.janis.format.coverx.data.COVERX_FileIdentification;
import org.brametro.janis.format.coverx.data.COVERX_GroupBoundaries;
import org.brametro.janis.format.coverx.data.COVERX_Header;
import org.brametro.janis.format.coverx.data.COVERX_MatMtControl;
import org.brametro.janis.format.coverx.data.COVERX_WeightingOption;

public class COVERX_HeaderFilter {

    private static final String MARKER_FILE_IDENTIFICATION = " 0V COVERX ";
    private static final String MARKER_FILE_CONTROL = " 1D ";
    private static final String MARKER_FILE_DESCRIPTION = " 2D ";
    private static final String MARKER_NEUTRON_GROUPS = " 3D ";
    private static final String MARKER_GAMMA_GROUPS = " 4D ";
    private static final String MARKER_MAT_MT_PAIRS = " 5D ";

    public static COVERX_Header parseHeader(final COVERX_FilterContext ctx)
            throws COVERX_Exception, FormatFilterOutputException, IOException {
        //Begin reading a new set of lines
        ctx.beginBlocks();

        //check the header of each block, and read the content
        final COVERX_FileIdentification fileIdentification = parseFileIdentification(ctx);
        final COVERX_FileControlBlock fileControlBlock = parseFileControlBlock(ctx);
        final COVERX_FileDescription fileDescription;
        // A zero or negative word count skips the 2D block, so no 2D line is consumed in that
        // case.
        if (fileControlBlock.getNbDescrHollerithWords() > 0) {
            fileDescription = parseFileDescription(ctx, fileControlBlock.getNbDescrHollerithWords());
        } else {
            //EMPTY description
            fileDescription = COVERX_FileDescription.EMPTY;
        }

        //warning when 7 digits ZAM ids are used within 'I6' fields
        if (fileDescription.isSCALEVariantDetected()) {
            // The SCALE variant is detected in the 2D block, so when there is no description this
            // warning never fires.
            ctx.warning("COVERX", "Workaround for 7-digits MATID values stored in 'I6' COVERX ASCII fields");
        }

        final COVERX_GroupBoundaries neutronGroups;
        // A group count of zero or less means no 3D block is read, and the shared EMPTY instance
        // is used instead.
        if (fileControlBlock.getNbNeutronGroups() > 0) {
            neutronGroups
                    = parseGroupBoundaries(ctx, MARKER_NEUTRON_GROUPS, fileControlBlock.getNbNeutronGroups());
        } else {
            //there is no group defined
            neutronGroups = COVERX_GroupBoundaries.EMPTY;
        }

        final COVERX_GroupBoundaries gammaGroups;
        if (fileControlBlock.getNbGammaGroups() > 0) {
            gammaGroups
                    = parseGroupBoundaries(ctx, MARKER_GAMMA_GROUPS, fileControlBlock.getNbGammaGroups());
        } else {
            //there is no group defined
            gammaGroups = COVERX_GroupBoundaries.EMPTY;
        }

        // The MAT/MT block is always parsed, even when the pair count is zero.
        final COVERX_MatMtControl matMtControl = parseMatMtControl_scale(ctx, fileControlBlock.getNbMatMtPairs());

        //end reading the set of lines
        final Location location = ctx.endBlocks();

        //Create and fill the Header module data node
        final COVERX_Header coverxHeader = new COVERX_Header(fileIdentification, fileControlBlock, fileDescription,
                neutronGroups, gammaGroups, matMtControl);

        //Create the JANIS index record for this COVERX Header DataNode
        final DataNode datanode = new COVERX_DataNode();
        datanode.addData(coverxHeader);

        //Fill the JANIS index record for this Header DataNode
        ctx.currentCOVERXRefs = new COVERX_Refs();
        //Register the Header into JANIS for each Material
        for (Integer scaleMat : matMtControl.getScaleMATs()) {
            ctx.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
            ctx.currentRefs.setCategoryId(CategoryId.CROSS);
            //set this record of the DataNode to the current Material
            ctx.currentRefs.setMaterialId(COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(scaleMat));
            ctx.currentRefs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
            ctx.currentRefs.setDataIds(new DataId[]{datanode.getDataId()});

            //Return (register) the JANIS item for this Header DataNode
            ctx.output.put(ctx.currentRefs, datanode, ctx.getCurrentFormatRefs(), location);
        }

        return coverxHeader;
    }

    private static COVERX_FileIdentification parseFileIdentification(final COVERX_FilterContext ctx)
            throws COVERX_Exception, IOException {
        //marker ' 0V COVERX '
        //A6 - filename
        //A1 - *
        //A12 - (identification from user)
        //A1 - *
        //I6 - creation file version


        //read and check the header marker
        final String marker = ctx.in.readHollerith(MARKER_FILE_IDENTIFICATION.length());
        // The marker length is taken from the constant, so the identification text itself is part
        // of the check.
        if (!MARKER_FILE_IDENTIFICATION.equalsIgnoreCase(marker)) {
            throw new COVERX_Exception("Marker [" + MARKER_FILE_IDENTIFICATION + "] not found");
        }

        final String coverxFilename = ctx.in.readHollerith(6).trim();
        final String asterisk1 = ctx.in.readHollerith(1);
        if (!"*".equals(asterisk1)) {
            throw new COVERX_Exception("[ 0V COVERX ] header line : expect an '*' between HNAME and HUSE");
        }
        final String coverxUserIdentification = ctx.in.readHollerith(12);
        final String asterisk2 = ctx.in.readHollerith(1);
        if (!"*".equals(asterisk2)) {
            throw new COVERX_Exception("[ 0V COVERX ] header line : expect an '*' between HUSE and IVERS");
        }
        final int fileVersion = ctx.in.readI6();

        //move to the end of the current line and go to the next line for the next reads
        ctx.in.newLine();

        return new COVERX_FileIdentification(
                coverxFilename, coverxUserIdentification, fileVersion);
    }

    private static COVERX_FileControlBlock parseFileControlBlock(final COVERX_FilterContext ctx)
            throws COVERX_Exception, IOException {
        //(' 1D ',NGRP,LCT,LCS,NTYPE,NPAIR,MATRIX,HORD)

        //read and check the header marker
        final String marker = ctx.in.readHollerith(MARKER_FILE_CONTROL.length());
        if (!MARKER_FILE_CONTROL.equalsIgnoreCase(marker)) {
            throw new COVERX_Exception("Marker [" + MARKER_FILE_CONTROL + "] not found");
        }

        final int nbGroups = ctx.in.readI6();
        final int nbNeutronGroups = ctx.in.readI6();
        final int nbGammaGroups = ctx.in.readI6();

        final int ntype = ctx.in.readI6();
        final COVERX_DataType coverxDataType = COVERX_DataType.valueOf(ntype);

        final int nbMatMtPairs = ctx.in.readI6();
        final int nbMatrices = ctx.in.readI6();
        final int nbDescrWords = ctx.in.readI6();

        //move to the end of the current line and go to the next line
        ctx.in.newLine();

        return new COVERX_FileControlBlock(
                nbGroups, nbNeutronGroups, nbGammaGroups,
                coverxDataType,
                nbMatMtPairs, nbMatrices, nbDescrWords);
    }

    private static COVERX_FileDescription parseFileDescription(final COVERX_FilterContext ctx, final int nbDescrHollerithWords)
            throws COVERX_Exception, IOException {
        //(' 2D ','*') followed by HORD words of 6 characters
        //without '*', the first character already belongs to the first word

        //read and check the header marker
        final String marker = ctx.in.readHollerith(MARKER_FILE_DESCRIPTION.length());
        if (!MARKER_FILE_DESCRIPTION.equalsIgnoreCase(marker)) {
            throw new COVERX_Exception("Marker [" + MARKER_FILE_DESCRIPTION + "] not found");
        }

        boolean scaleVariant = false;
        // In the standard layout an '*' follows the marker; any other character marks the SCALE
        // variant, where that character is already the first character of word 1.
        final String asterisk = ctx.in.readHollerith(1);
        if ("*".equals(asterisk)) {
            scaleVariant = false;
        } else {
            scaleVariant = true;
        }

        //compute the number of lines needed to store the description lines
        final boolean lastLineComplete = (nbDescrHollerithWords % 6 == 0);
        // Six words per line, rounded up; for example 13 words give 3 lines, and the last holds 1
        // word.
        final int nbLines = (nbDescrHollerithWords / 6) + (lastLineComplete ? 0 : 1);
        final String[] descrLines = new String[nbLines];

        //go ahead to parse each word
        int iLine = 0;
        final StringBuilder sbDescrLine = new StringBuilder();
        if (scaleVariant) {
            //the character read in place of the asterisk is actually the first character of the first word
            sbDescrLine.append(asterisk);
        }
        for (int i = 0; i < nbDescrHollerithWords; i++) {
            //read HORD words
            int fieldLength = 6;
            //correct the field length for the first word, whose first character was already read
            if (scaleVariant && (i == 0)) {
                // The character already read fills the first word's first position, which keeps
                // every later word 6 wide.
                fieldLength = 5;
            }
            final String word = ctx.in.readHollerith(fieldLength);
            sbDescrLine.append(word);

            //6 words per line
            if (((i + 1) % 6 == 0)) {
                descrLines[iLine++] = sbDescrLine.toString();
                sbDescrLine.setLength(0);
                ctx.in.newLine();
            }
        }

        // A partly filled last line is stored here, because only full lines are stored inside the
        // loop.
        if (sbDescrLine.length() > 0) {
            //still something to save
            descrLines[iLine] = sbDescrLine.toString();
        }

        //ensure the line is terminated (if not, jump to next line)
        if (!lastLineComplete) {
            ctx.in.newLine();
        }

        return new COVERX_FileDescription(descrLines, scaleVariant);
    }

    private static COVERX_GroupBoundaries parseGroupBoundaries(final COVERX_FilterContext ctx, final String hollerithConstant, final int nbGroups)
            throws COVERX_Exception, IOException {
        //read and check the header marker
        final String marker = ctx.in.readHollerith(4);
        if (!hollerithConstant.equalsIgnoreCase(marker)) {
            throw new COVERX_Exception("Marker [" + hollerithConstant + "] not found");
        }

        //read nbGroups + 1 boundaries, 5 on the first line, then 6 boundaries per line
        boolean lastLineComplete = false;
        // N groups have N+1 boundaries, so for example 10 groups need 11 values on 2 lines (5 and
        // then 6).
        final double[] bounds = new double[nbGroups + 1];
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = ctx.in.readE12dot4();
            lastLineComplete = false;
            if (((i + 1) == 5) || (((i + 1) - 5) % 6 == 0)) {
                ctx.in.newLine();
                lastLineComplete = true;
            }
        }

        //ensure the line is terminated (if not, jump to next line)
        if (!lastLineComplete) {
            ctx.in.newLine();
        }

        //create the object and return it
        return new COVERX_GroupBoundaries(bounds);
    }

    /**
     * Parses the MAT MT control section with special support of I6 with 0 for
     * 'empty field' as well as I7 with MATID values as ZAM, otherwise it behaves
     * like parseMatMtControl
     *
     * the format description is:
     * (1X,A4,2I6,1X,A4,2I6,1X,A4,2I6,1X,A4,2I6/(12I6))
     * ,(' 5D ',((MATL(J,I),MTL(J,I),MWGT(J,I),J=1,3),I=1,4),((MATL(J,I)
     * ,MTL(J,I),MWGT(J,I),J=1,4),I=5,NPAIR))
     */
    private static COVERX_MatMtControl parseMatMtControl_scale(
            final COVERX_FilterContext ctx,
            final int nbMatMtPairs)
            throws COVERX_Exception, IOException {
        //first : read the next data lines as raw,
        //then distinguish the lines that are as standard
        //lines that contain a field at ZAM like 300010 that would overrule the next field

        //compute the number of 'int' values that we expect to find in the block
        //nbMatMtPairs * 3 because each pair becomes ZAM = I6, MT = I6, WGT = I6
        final int nbExpectedFields = nbMatMtPairs * 3;
        // The ' 5D ' marker takes the place of one 6-wide field, so the line count is ceil((1 +
        // 3*NPAIR) / 12); for example NPAIR=4 gives 13 slots, so 2 lines.
        int nbExpectedLines = (1 + nbExpectedFields) / 12;
        if ((1 + nbExpectedFields) % 12 != 0) {
            nbExpectedLines++;
        }

        //read the complete lines - preferably raw bytes
        final byte[][] lines = new byte[nbExpectedLines][];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = ctx.in.readBytesLine();
            ctx.in.newLine();
        }

        //control marker of the block
        final String marker = new String(lines[0], 0, 4, COVERX_InputStream.CHARSET);
        if (!MARKER_MAT_MT_PAIRS.equalsIgnoreCase(marker)) {
            throw new COVERX_Exception("Marker [" + MARKER_MAT_MT_PAIRS + "] not found");
        }

        //parse the lines keeping in mind the MATL case that is 301100 instead of I6
        final int[] values = new int[nbExpectedFields];
        int iField = 0;
        for (int i = 0; i < lines.length; i++) {
            final byte[] line = lines[i];

            //decide how to parse the line
            final int[] fieldsLengths;
            if (i == 0) {
                //first line starts with ' 5D ' and then 11 values
                //among which 4 values might be MATL as 301100
                fieldsLengths = new int[11];
                Arrays.fill(fieldsLengths, 6);
                int shift = 0;
                // A non-space right after a 6-wide field means that field is really 7 wide, so the
                // field is widened by one and every later offset moves by 1 through shift.
                if (line.length > (4 + 6 + shift) && line[4 + 6 + shift] != ' ') {
                    //might be 301100 - and therefore we can assume 301100 M1T1 W1
                    // TODO : better check there is a 301100 (sure)
                    fieldsLengths[0] = 7;
                    shift++;
                }
                // This index is where MAT2 starts after marker, MAT1, MT1 and WGT1 (4+6+6+6=22),
                // plus the shift from earlier widened fields.
                if (line.length > (4 + 6 + 6 + 6 + 6 + shift) && line[4 + 6 + 6 + 6 + 6 + shift] != ' ') {
                    //for M2 - this might be 301100
                    fieldsLengths[3] = 7;
                    shift++;
                }
                if (line.length > (4 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + shift) && line[4 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + shift] != ' ') {
                    //for M3 - this might be 301100
                    fieldsLengths[6] = 7;
                    shift++;
                }
                if (line.length > (4 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + shift) && line[4 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + shift] != ' ') {
                    //for M4 - this might be 301100
                    fieldsLengths[9] = 7;
                    shift++;
                }
            } else {
                //other lines are 12 values, among which at most 4 might be MATL
                fieldsLengths = new int[12];
                Arrays.fill(fieldsLengths, 6);
                int shift = 0;
                // On later lines MAT values sit at fields 1, 4, 7 and 10; the length check keeps a
                // short last line from being indexed past its end.
                if (line.length > (6 + shift + 6) && line[6 + shift + 6] != ' ') {
                    fieldsLengths[1] = 7;
                    shift++;
                }
                if (line.length > (6 + 6 + 6 + 6 + 6 + shift) && line[6 + 6 + 6 + 6 + 6 + shift] != ' ') {
                    fieldsLengths[4] = 7;
                    shift++;
                }
                if (line.length > (6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + shift) && line[6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + shift] != ' ') {
                    fieldsLengths[7] = 7;
                    shift++;
                }
                if (line.length > (6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + shift) && line[6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + 6 + shift] != ' ') {
                    fieldsLengths[10] = 7;
                    shift++;
                }
            }

            //read all the fields of the line, using the field lengths decided above
            //the first line starts with ' 5D ' followed by 11 values, the other lines hold 12 values
            //stop once nbExpectedFields values have been read
            int fieldOffset = (i == 0 ? 4 : 0);
            // Reading stops at nbExpectedFields, so any unused fields on the last line are
            // ignored.
            for (int j = 0; (j < fieldsLengths.length) && (iField < nbExpectedFields); j++) {
                values[iField++] = COVERX_InputStream.parseInt(line, fieldOffset, fieldsLengths[j]);
                fieldOffset += fieldsLengths[j];
            }
        }

        //use the array of 'int' just like the code in parseMatMtControl()
        int iValues = 0;
        final COVERX_MatMtControl.Entry[] matMtPairs = new COVERX_MatMtControl.Entry[nbMatMtPairs];
        for (int iPair = 0; iPair < matMtPairs.length; iPair++) {
            // Values come as triples of MAT, MT and weighting option, in pair order.
            final int scaleMat = values[iValues];
            final int scaleMt = values[iValues + 1];
            final int mwgt = values[iValues + 2];
            final COVERX_WeightingOption weightingOption = COVERX_WeightingOption.valueOf(mwgt);
            matMtPairs[iPair] = new COVERX_MatMtControl.Entry(scaleMat, scaleMt, weightingOption);
            iValues += 3;
        }

        return new COVERX_MatMtControl(matMtPairs);
    }

    private static COVERX_MatMtControl parseMatMtControl(final COVERX_FilterContext ctx, final int nbMatMtPairs)
            throws COVERX_Exception, IOException {
        //format description is:
        //(1X,A4,2I6,1X,A4,2I6,1X,A4,2I6,1X,A4,2I6/(12I6))
        //,(' 5D ',((MATL(J,I),MTL(J,I),MWGT(J,I),J=1,3),I=1,4),
        //((MATL(J,I),MTL(J,I),MWGT(J,I),J=1,4),I=5,NPAIR))

        //read and check the header marker
        final String marker = ctx.in.readHollerith(4);
        if (!MARKER_MAT_MT_PAIRS.equalsIgnoreCase(marker)) {
            throw new COVERX_Exception("Marker [" + MARKER_MAT_MT_PAIRS + "] not found");
        }

        //read nbMatMtPairs * 3 values, 11 on the first line, then 12 per line
        boolean lastLineComplete = false;
        final int[] values = new int[nbMatMtPairs * 3];
        for (int i = 0; i < values.length; i++) {
            values[i] = ctx.in.readI6();
            lastLineComplete = false;
            //warning the shift of 4 for the first line because of ' 5D '
            if (((i + 1) == 11) || (((i + 1) - 11) % 12 == 0)) {
                ctx.in.newLine();
                lastLineComplete = true;
            }
        }

        //ensure the line is terminated (if not, jump to next line)
        if (!lastLineComplete) {
            ctx.in.newLine();
        }

        //convert the array of int into structured data
        int iValues = 0;
        final COVERX_MatMtControl.Entry[] matMtPairs = new COVERX_MatMtControl.Entry[nbMatMtPairs];
        for (int iPair = 0; iPair < matMtPairs.length; iPair++) {
            final int scaleMat = values[iValues];
            final int scaleMt = values[iValues + 1];
            final int mwgt = values[iValues + 2];
            final COVERX_WeightingOption weightingOption = COVERX_WeightingOption.valueOf(mwgt);
            matMtPairs[iPair] = new COVERX_MatMtControl.Entry(scaleMat, scaleMt, weightingOption);
            iValues += 3;
        }

        //create the object and return it
        return new COVERX_MatMtControl(matMtPairs);
    }
}
