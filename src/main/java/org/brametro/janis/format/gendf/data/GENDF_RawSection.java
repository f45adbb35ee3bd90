package org.brametro.janis.format.gendf.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;

/**
 * The records of one GENDF section as read: for each group given, the group number and its
 * values (NL*NZ fluxes then NL*NZ values per secondary group, indexed by iSigma0*NL+legendreOrder).
 * GENDF_Builder2 turns them into sections and fluxes.
 */
public class GENDF_RawSection extends DataLeaf {

    /**
     * The id holds no state, so every instance is equal to the shared ID.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single instance id.
     */
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
            super();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            return o instanceof Id;
        }

        @Override
        public int hashCode() {
            // All instances are equal, so one constant hash code keeps hashCode consistent with
            // equals.
            return 191;
        }

        @Override
        public String toString() {
            return "Raw section";
        }

        @Override
        public String code() {
            return "gendf_raw";
        }

        /**
         * @return the shared id, or null if the string does not represent it
         */
        public static DataId decode(String str) {
            // Returns the shared ID rather than a new instance, so lookups by identity also match.
            return "gendf_raw".equals(str) ? GENDF_RawSection.ID : null;
        }
    }

    public static final Id ID = new Id();

    private final int NL;
    private final int NZ;
    private final double[][] As;
    private final int[] IGs;

    /**
     * @param NL number of Legendre orders
     * @param NZ number of dilutions (sigma0)
     * @param As the values of each record, in file order
     * @param IGs the group number (from 1) of each record
     */
    public GENDF_RawSection(int NL, int NZ, double[][] As, int[] IGs) {
        super(ID);
        // Record i belongs to group IGs[i], so the two arrays must pair up one to one.
        if (As.length != IGs.length) {
            throw new IllegalArgumentException("As and IGs lengths differ : " + As.length + " / " + IGs.length);
        }
        this.NL = NL;
        this.NZ = NZ;
        // The arrays are kept as given, and the getters return these same arrays, so changing them
        // changes this section.
        this.As = As;
        this.IGs = IGs;
    }

    public int getNL() {
        return NL;
    }

    public int getNZ() {
        return NZ;
    }

    public double[][] getAs() {
        return As;
    }

    public int[] getIGs() {
        return IGs;
    }

    @Override
    public String toString() {
        return "GENDF raw section : NL=" + NL + " NZ=" + NZ + " " + IGs.length + " group(s)";
    }
}
