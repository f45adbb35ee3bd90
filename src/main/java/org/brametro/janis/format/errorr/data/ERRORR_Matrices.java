package org.brametro.janis.format.errorr.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.format.errorr.ERRORR_Exception;

/**
 * One covariance matrix of an ERRORR MF33 section, between the reaction MAT/MT of the section
 * (rows, Y axis) and the reaction MAT1/MT1 (columns, X axis). The values, as written by NJOY
 * ERRORR, are relative covariances; the correlation, covariance and relative covariance views are
 * its children.
 */
public class ERRORR_Matrices extends DataNode {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Key of one matrix: equality, hashing and ordering use all four numbers.
     */
    public static class Id extends DataNodeId {

        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Only unsigned decimal digits match, so negative numbers never decode. The four groups
         * are MAT, MT, MAT1, MT1.
         */
        private static final Pattern PATTERN = Pattern.compile("errorr_matrix\\((\\d+),(\\d+)/(\\d+),(\\d+)\\)");

        private final int MAT;
        private final int MT;
        private final int MAT1;
        private final int MT1;

        public Id(int MAT, int MT, int MAT1, int MT1) {
            this.MAT = MAT;
            this.MT = MT;
            this.MAT1 = MAT1;
            this.MT1 = MT1;
        }

        public int getMAT() {
            return MAT;
        }

        public int getMT() {
            return MT;
        }

        public int getMAT1() {
            return MAT1;
        }

        public int getMT1() {
            return MT1;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Id)) return false;
            Id oId = (Id) o;
            return MAT == oId.MAT && MT == oId.MT && MAT1 == oId.MAT1 && MT1 == oId.MT1;
        }

        @Override
        public int hashCode() {
            // Int overflow in the products wraps, which hashing tolerates.
            int result = MAT;
            result = 47 * result + MT;
            result = 47 * result + MAT1;
            result = 47 * result + MT1;
            return result;
        }

        /**
         * Matrices sort after the groups and the averaged section, then by MAT, MT, MAT1, MT1.
         */
        @Override
        public int compareTo(JanisId o) {
            if (ERRORR_GroupsData.ID.equals(o)) return 1;
            if (ERRORR_AveragedSection.ID.equals(o)) return 1;
            if (o instanceof Id) {
                Id oId = (Id) o;
                if (MAT != oId.MAT) return MAT < oId.MAT ? -1 : 1;
                if (MT != oId.MT) return MT < oId.MT ? -1 : 1;
                if (MAT1 != oId.MAT1) return MAT1 < oId.MAT1 ? -1 : 1;
                if (MT1 != oId.MT1) return MT1 < oId.MT1 ? -1 : 1;
                return 0;
            }
            // Ids of any other type are ordered by the base class.
            return super.compareTo(o);
        }

        /**
         * When both reactions share a material, the material is left out, e.g. "MT1 / MT2".
         */
        @Override
        public String toString() {
            if (MAT1 != MAT) {
                return "MAT" + MAT + " MT" + MT + " / MAT" + MAT1 + " MT" + MT1;
            }
            // Example for the other branch: MAT 125 MT 1 with MAT1 126 MT1 2 gives "MAT125 MT1 /
            // MAT126 MT2".
            return "MT" + MT + " / MT" + MT1;
        }

        /**
         * E.g. MAT 125, MT 1, MAT1 125, MT1 2 gives "errorr_matrix(125,1/125,2)".
         */
        @Override
        public String code() {
            return "errorr_matrix(" + MAT + "," + MT + "/" + MAT1 + "," + MT1 + ")";
        }

        public static DataId decode(String text) {
            Matcher mat = PATTERN.matcher(text);
            if (mat.matches()) {
                try {
                    return new Id(Integer.parseInt(mat.group(1)), Integer.parseInt(mat.group(2)),
                            Integer.parseInt(mat.group(3)), Integer.parseInt(mat.group(4)));
                } catch (NumberFormatException e) {
                    // Digit runs too long for an int, e.g. "99999999999", end here.
                    return null;
                }
            }
            return null;
        }
    }

    private final ERRORR_MatrixAxis xAxis;
    private final ERRORR_MatrixAxis yAxis;
    private final int nbGroups;
    /**
     * matrix[row][column], row for the group of MT, column for the group of MT1
     */
    private final double[][] matrix;

    public ERRORR_Matrices(int MAT, int MF, int MT, int MAT1, int MF1, int MT1, int nbGroups) {
        // MF is not part of the id, so two matrices differing only in MF or MF1 share one key.
        super(new Id(MAT, MT, MAT1, MT1));
        // The Y axis (rows) is the section reaction MAT/MT; the X axis (columns) is MAT1/MT1.
        this.yAxis = new ERRORR_MatrixAxis(MAT, MF, MT);
        this.xAxis = new ERRORR_MatrixAxis(MAT1, MF1, MT1);
        this.nbGroups = nbGroups;
        // Square, nbGroups by nbGroups, all 0 until addRow fills it.
        this.matrix = new double[nbGroups][nbGroups];

        // The views hold this node and read its matrix on demand, so rows added later still show
        // in them.
        addData(new ERRORR_MatrixCorr(this));
        addData(new ERRORR_MatrixCov(this));
        addData(new ERRORR_MatrixRelCov(this));
    }

    /**
     * Sets (part of) one row of the matrix; groups are numbered from 1. The values not given stay
     * 0.
     * 
     * @param iMTGroup the group of the row
     * @param iFirstGivenMT1Group the group of the first value given
     * @param values the values, for consecutive groups
     * @throws ERRORR_Exception if the row or a value is out of the matrix
     */
    public void addRow(int iMTGroup, int iFirstGivenMT1Group, double[] values) throws ERRORR_Exception {
        if (iMTGroup < 1 || iMTGroup > nbGroups) {
            throw new ERRORR_Exception("Row group out of matrix", "row=" + iMTGroup + " groups=" + nbGroups);
        }
        // Example with 3 groups: first 2 with 2 values fills columns 2 and 3; first 2 with 3
        // values gives 2 - 1 + 3 = 4 > 3 and throws.
        if (iFirstGivenMT1Group < 1 || iFirstGivenMT1Group - 1 + values.length > nbGroups) {
            throw new ERRORR_Exception("Column groups out of matrix", "first=" + iFirstGivenMT1Group + " count="
                    + values.length + " groups=" + nbGroups);
        }
        // A later call for the same row overwrites only the columns it gives.
        System.arraycopy(values, 0, matrix[iMTGroup - 1], iFirstGivenMT1Group - 1, values.length);
    }

    public ERRORR_MatrixAxis getXAxis() {
        return xAxis;
    }

    public ERRORR_MatrixAxis getYAxis() {
        return yAxis;
    }

    public int getSize() {
        return nbGroups;
    }

    /**
     * @return the relative covariances as read, matrix[row][column]
     */
    public double[][] getMatrix() {
        // The internal array, not a copy: writing to it changes what every view shows.
        return matrix;
    }

    /**
     * @return true if the matrix is the one of a reaction with itself
     */
    public boolean isDiagonalBlock() {
        // MF is not compared.
        return xAxis.getMAT() == yAxis.getMAT() && xAxis.getMT() == yAxis.getMT();
    }
}
