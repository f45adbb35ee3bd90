/*
 * Holds one banded matrix between two axes and unpacks it on demand into a dense square array. The
 * nested Id carries two MAT/MT pairs and can order, print, encode and decode them; decode reads
 * back the text that code writes. The constructor builds the X axis from the first pair and the Y
 * axis from the second. It then attaches correlation, covariance and relative-covariance leaves,
 * each given this node as parent so it can call getMatrix, getType, getSize and the axis getters.
 */
package org.brametro.janis.format.coverx.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.db.JanisId;

public class COVERX_Matrices extends DataNode {
    
    public static final long serialVersionUID = 5350643909130537284L;
    
    /**
     * Key of a matrix node: the first MAT/MT pair is the X axis and the second is the Y axis;
     * equality, hashing and ordering all use the four numbers in field order.
     */
    public static class Id extends DataNodeId {
        public static final long serialVersionUID = 5350643909130537284L;
        private final int scaleMAT1;
        private final int scaleMT1;
        private final int scaleMAT2;
        private final int scaleMT2;

        public Id(int scaleMAT1, int scaleMT1, int scaleMAT2, int scaleMT2) {
            this.scaleMAT1 = scaleMAT1;
            this.scaleMT1 = scaleMT1;
            this.scaleMAT2 = scaleMAT2;
            this.scaleMT2 = scaleMT2;
        }

        public int getScaleMAT1() {
            return scaleMAT1;
        }

        public int getScaleMT1() {
            return scaleMT1;
        }

        public int getScaleMAT2() {
            return scaleMAT2;
        }

        public int getScaleMT2() {
            return scaleMT2;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            Id oId = (Id) o;
            return scaleMAT1 == oId.scaleMAT1
                    && scaleMT1 == oId.scaleMT1
                    && scaleMAT2 == oId.scaleMAT2
                    && scaleMT2 == oId.scaleMT2;
        }

        /**
         * Folds the four numbers with multiplier 37 in field order; int overflow just wraps, so
         * equal Ids still hash alike.
         */
        @Override
        public int hashCode() {
            int result = scaleMAT1;
            result = 37 * result + scaleMT1;
            result = 37 * result + scaleMAT2;
            return 37 * result + scaleMT2;
        }
        
        /**
         * Matrix Ids sort after the cross-section and relative-standard-deviation Ids, because
         * both cases return 1. Matrix Ids are ordered among themselves field by field, and any
         * other Id falls back to the superclass order.
         */
        @Override
        public int compareTo(JanisId o) {
            if (COVERX_CrossSection.ID.equals(o)) {
                return 1;
            }
            if (COVERX_RelStdDev.ID.equals(o)) {
                return 1;
            }
            if (o instanceof Id) {
                return compareToSameType((Id) o);
            }
            return super.compareTo(o);
        }
    
        /**
         * The first differing field decides, e.g. (92,18,92,102) sorts before (92,102,92,18)
         * because MT1 18 < 102.
         */
        private int compareToSameType(Id oId) {
            if (this.scaleMAT1 < oId.scaleMAT1) {
                return -1;
            }
            if (this.scaleMAT1 > oId.scaleMAT1) {
                return +1;
            }
            if (this.scaleMT1 < oId.scaleMT1) {
                return -1;
            }
            if (this.scaleMT1 > oId.scaleMT1) {
                return +1;
            }
            if (this.scaleMAT2 < oId.scaleMAT2) {
                return -1;
            }
            if (this.scaleMAT2 > oId.scaleMAT2) {
                return +1;
            }
            if (this.scaleMT2 < oId.scaleMT2) {
                return -1;
            }
            if (this.scaleMT2 > oId.scaleMT2) {
                return +1;
            }
            return 0;
        }
        
        /**
         * When both MAT numbers match, only the MT numbers are shown, e.g. Id(92,18,92,102) prints
         * "MT18 / MT102".
         */
        @Override
        public String toString() {
            if (this.scaleMAT1 != this.scaleMAT2) {
                return "MAT" + this.scaleMAT1 + " MT" + this.scaleMT1 + " / MAT" + this.scaleMAT2 + " MT" + this.scaleMT2;
            }
            return "MT" + scaleMT1 + " / MT" + scaleMT2;
        }
        
        /**
         * Writes the form that decode parses, e.g. Id(92,18,92,102) gives
         * "coverx_matrix(92,18/92,102)".
         */
        @Override
        public String code() {
            StringBuilder sb = new StringBuilder();
            sb.append("coverx_matrix(");
            sb.append(this.scaleMAT1).append(',');
            sb.append(this.scaleMT1);
            sb.append('/');
            sb.append(this.scaleMAT2).append(',');
            sb.append(this.scaleMT2);
            sb.append(')');
            return sb.toString();
        }
        
        /**
         * Returns null unless the whole text matches, and only digit runs are accepted, so a minus
         * sign fails the match. A run too large for an int makes parseInt throw
         * NumberFormatException.
         */
        public static DataId decode(String text) {
            Pattern pattern = Pattern.compile("coverx_matrix\\((\\d+),(\\d+)/(\\d+),(\\d+)\\)");
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                int mat1 = Integer.parseInt(matcher.group(1));
                int mt1 = Integer.parseInt(matcher.group(2));
                int mat2 = Integer.parseInt(matcher.group(3));
                int mt2 = Integer.parseInt(matcher.group(4));
                return new Id(mat1, mt1, mat2, mt2);
            }
            return null;
        }
    }

    private final COVERX_DataType type;

    /**
     * jband[c] is how many entries of values belong to column c; the array's length is the matrix
     * size.
     */
    private final int[] jband;
    /**
     * ijj[c] - 1 is how many rows before row c the band of column c starts, so a value of 1 starts
     * it on the diagonal.
     */
    private final int[] ijj;
    /**
     * Band entries stored column after column; getMatrix reads them in order, so the length must
     * equal the sum of jband.
     */
    private final double[] values;

    private final COVERX_MatrixAxis xAxis;
    private final COVERX_MatrixAxis yAxis;

    /**
     * The arrays are kept by reference as passed. The children are added only after every field is
     * set.
     */
    public COVERX_Matrices(Id id, COVERX_DataType type, int[] jband, int[] ijj, double[] values) {
        super(id);
        this.type = type;
        this.jband = jband;
        this.ijj = ijj;
        this.values = values;
        this.xAxis = new COVERX_MatrixAxis(id.getScaleMAT1(), id.getScaleMT1());
        this.yAxis = new COVERX_MatrixAxis(id.getScaleMAT2(), id.getScaleMT2());
        addData(new COVERX_MatrixCorr(this));
        addData(new COVERX_MatrixCov (this));
        addData(new COVERX_MatrixRelCov(this));
    }

    public COVERX_MatrixAxis getXAxis() {
        return xAxis;
    }

    public COVERX_MatrixAxis getYAxis() {
        return yAxis;
    }

    public COVERX_DataType getType() {
        return type;
    }

    public int getSize() {
        return jband.length;
    }

    /**
     * Builds a new array on each call, and cells outside the bands stay 0. Example: nb = 3, c = 0,
     * ijj[0] = 1, jband[0] = 2 gives rOffset = 0, so the first two values land in mx[2][2] and
     * mx[1][2].
     */
    public double[][] getMatrix() {
        int nb = jband.length;
        double[][] mx = new double[nb][nb];
        int iValues = 0;
        for (int c = 0; c < nb; ++c) {
            int rOffset = c - (ijj[c] - 1);
            for (int r = 0; r < jband[c]; ++r) {
                // Unpacks the banded column c; both axes are stored reversed
                mx[nb - 1 - (rOffset + r)][nb - 1 - c] = values[iValues++];
            }
        }
        return mx;
    }
}
