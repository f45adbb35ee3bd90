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
import org.brametro.janis.format.coverx.data.COVERX_DataNode;
import org.brametro.janis.format.coverx.data.COVERX_DataType;
import org.brametro.janis.format.coverx.data.COVERX_Matrices;

/**
 * Parses one covariance matrix of a COVERX file:
 * <ul>
 * <li>7D, matrix control: MAT1, MT1, MAT2, MT2, NBLOCK (I6);</li>
 * <li>8D, block control: JBAND(L), then IJJ(L), L=1..NGROUP (I6, 11 values on the first line then
 * 12 per line): the number of values stored in each column and the index of the diagonal among
 * them;</li>
 * <li>one or more 9D blocks holding the values of the columns one after the other (E12.4, 5 values
 * on the first line then 6 per line), SUM(JBAND) values in all.</li>
 * </ul>
 */
public class COVERX_MatrixFilter {

    private static final String MARKER_MATRIX_CONTROL = " 7D ";
    private static final String MARKER_BLOCK_CONTROL = " 8D ";
    private static final String MARKER_MATRIX = " 9D ";

    private COVERX_MatrixFilter() {
    }

    /**
     * Reads the 7D, 8D and 9D records of one matrix between beginBlocks and endBlocks. It then
     * puts the matrix with refs built from MAT1 and MT1. nbGroups sizes every per-column array.
     */
    public static void parseMatrix(final COVERX_FilterContext ctx, final int nbGroups, final COVERX_DataType coverxType)
            throws COVERX_Exception, FormatFilterOutputException, IOException {
        ctx.beginBlocks();

        // 7D
        checkMarker(ctx, MARKER_MATRIX_CONTROL);
        final int scaleMat1 = ctx.in.readI6();
        final int scaleMt1 = ctx.in.readI6();
        final int scaleMat2 = ctx.in.readI6();
        final int scaleMt2 = ctx.in.readI6();
        final int nbBlocks = ctx.in.readI6();
        ctx.in.newLine();
        if (nbBlocks < 1) {
            throw new COVERX_Exception("Unexpected number of matrix blocks", "NBLOCK=" + nbBlocks);
        }

        // 8D
        checkMarker(ctx, MARKER_BLOCK_CONTROL);
        // JBAND for all columns comes first, then IJJ, so the array holds 2*NGROUP values in file
        // order.
        final int[] ints = new int[2 * nbGroups];
        boolean lastLineComplete = false;
        for (int i = 0; i < ints.length; i++) {
            ints[i] = ctx.in.readI6();
            lastLineComplete = false;
            // The marker takes the place of one I6 field on the first line
            if (((i + 1) == 11) || (((i + 1) - 11) % 12 == 0)) {
                ctx.in.newLine();
                lastLineComplete = true;
            }
        }
        // Ends a partly filled last line. With NGROUP 6, the 12 values put 11 on the marker line
        // and 1 on the next, and this call ends that line.
        if (!lastLineComplete) {
            ctx.in.newLine();
        }
        final int[] jband = new int[nbGroups];
        final int[] ijj = new int[nbGroups];
        int nbValues = 0;
        for (int l = 0; l < nbGroups; l++) {
            jband[l] = ints[l];
            ijj[l] = ints[nbGroups + l];
            // The band of column l covers the 0-based rows l-(IJJ-1) to l-(IJJ-1)+JBAND-1, and
            // they must stay within 0..NGROUP-1. For example, NGROUP 10, l 2, IJJ 3 and JBAND 5
            // give rows 0 to 4.
            if (jband[l] < 0 || ijj[l] < 1 || ijj[l] > jband[l] || l - (ijj[l] - 1) < 0 || l - (ijj[l] - 1) + jband[l] > nbGroups) {
                // A column with no value has JBAND 0, IJJ is then meaningless
                if (jband[l] != 0) {
                    throw new COVERX_Exception("Inconsistent band of column " + (l + 1), "JBAND=" + jband[l] + " IJJ=" + ijj[l]);
                }
            }
            nbValues += jband[l];
        }

        // 9D blocks, the values of the columns follow each other from block to block
        final double[] values = new double[nbValues];
        int iValue = 0;
        for (int iBlock = 0; iBlock < nbBlocks; iBlock++) {
            checkMarker(ctx, MARKER_MATRIX);
            // 5 values on the marker line, then 6 per line; a block ends with a line, before the
            // line of the next marker
            int remainingOnLine = 5;
            boolean blockEnded = false;
            // Every block except the last stops at a line end once the next line holds the 9D
            // marker. The last block reads on until SUM(JBAND) values are read.
            while (!blockEnded && iValue < nbValues) {
                values[iValue++] = ctx.in.readE12dot4();
                remainingOnLine--;
                if (remainingOnLine == 0) {
                    ctx.in.newLine();
                    remainingOnLine = 6;
                    blockEnded = (iBlock < nbBlocks - 1) && nextLineStartsWith(ctx, MARKER_MATRIX);
                }
            }
            // After a full line, remainingOnLine is back to 6 and that line is already consumed.
            // Any other count leaves a partial line to skip.
            if (remainingOnLine != 6) {
                ctx.in.newLine();
            }
        }
        // Reached when every block ends at a marker before SUM(JBAND) values are read.
        if (iValue != nbValues) {
            throw new COVERX_Exception("Matrix values missing", "expected " + nbValues + " read " + iValue);
        }

        final Location location = ctx.endBlocks();

        final COVERX_Matrices matrices = new COVERX_Matrices(new COVERX_Matrices.Id(scaleMat1, scaleMt1, scaleMat2, scaleMt2),
                coverxType, jband, ijj, values);
        final DataNode datanode = new COVERX_DataNode();
        datanode.addData(matrices);

        ctx.currentCOVERXRefs = new COVERX_Refs(scaleMat1, scaleMt1, scaleMat2, scaleMt2, nbGroups, coverxType);
        ctx.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
        ctx.currentRefs.setCategoryId(CategoryId.CROSS);
        ctx.currentRefs.setMaterialId(COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(scaleMat1));
        ctx.currentRefs.setDatablockId(COVERX_DatabaseIdConverter.scaleMtToDataBlockId(scaleMt1));
        ctx.currentRefs.setDataIds(new DataId[] {datanode.getDataId(), matrices.getDataId()});
        ctx.output.put(ctx.currentRefs, datanode, ctx.getCurrentFormatRefs(), location);
    }

    private static void checkMarker(final COVERX_FilterContext ctx, final String expected) throws COVERX_Exception, IOException {
        final String marker = ctx.in.readHollerith(expected.length());
        if (!expected.equalsIgnoreCase(marker)) {
            throw new COVERX_Exception("Marker [" + expected + "] not found", "Text=[" + marker + "]");
        }
    }

    /**
     * Tells, between two lines, whether the next line starts with the marker, without reading it.
     */
    private static boolean nextLineStartsWith(final COVERX_FilterContext ctx, final String marker) throws IOException {
        // The read-ahead limit must exceed the length of one line, or reset cannot return to the
        // start of that line.
        ctx.in.mark(1000);
        try {
            final byte[] line = ctx.in.readBytesLine();
            if (line == null || line.length < marker.length()) {
                return false;
            }
            return marker.equalsIgnoreCase(new String(line, 0, marker.length(), COVERX_InputStream.CHARSET));
        } finally {
            ctx.in.reset();
        }
    }
}
