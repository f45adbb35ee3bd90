package org.brametro.janis.format.coverx.data;

import java.io.Serializable;

/**
 * Energy group boundaries of a COVERX file (3D or 4D block). COVERX numbers the groups from the
 * highest energy, so the boundaries are written in decreasing order; getBounds gives them in
 * increasing order, the order of the values of the cross sections and matrices.
 */
public class COVERX_GroupBoundaries implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Boundaries of a file without groups of this kind.
     */
    public static final COVERX_GroupBoundaries EMPTY = new COVERX_GroupBoundaries(new double[0]);

    /**
     * Kept in file order, usually from the highest energy down.
     */
    private final double[] boundsAsRead;

    public COVERX_GroupBoundaries(double[] boundsAsRead) {
        this.boundsAsRead = boundsAsRead;
    }

    /**
     * @return the boundaries from the lowest energy to the highest one
     */
    public double[] getBounds() {
        final int n = boundsAsRead.length;
        // Only the first and last bounds are compared; fewer than two bounds, or bounds already
        // rising, return the stored array itself.
        if (n < 2 || boundsAsRead[0] <= boundsAsRead[n - 1]) {
            return boundsAsRead;
        }
        final double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            // Reversal: [2.0E7, 1.0E5, 1.0] gives [1.0, 1.0E5, 2.0E7].
            result[i] = boundsAsRead[n - 1 - i];
        }
        return result;
    }

    /**
     * @return the number of groups, one less than the number of boundaries
     */
    public int getNbGroups() {
        // No bounds and a single bound both give 0 groups.
        return Math.max(0, boundsAsRead.length - 1);
    }
}
