package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=4: relative covariances correlated only within each interval of the first table:
 * F_k F'_l F'_l' when both energies fall in interval k of {E_k}, l and l' being their intervals
 * in the second table {E_l}.
 */
public class CovarianceMatrixComponentNI_LB4 extends CovarianceMatrixComponentNI_LB3
{
    public static final long serialVersionUID = 5350643909130537284L;

    public CovarianceMatrixComponentNI_LB4(ENDF_LIST list)
    {
        super(list);
    }

    @Override
    public double[] getXBounds()
    {
        // Both axes use the merged energies of the two tables, so every boundary of either table
        // is kept.
        return org.brametro.tools.ArraysToolbox.mergeSortedArrays(energies1, energies2);
    }

    @Override
    public double[] getYBounds()
    {
        return getXBounds();
    }

    /**
     * Part of the group [lo, hi] inside interval k, weighted by the second table.
     */
    private double weightedPart(int k, double lo, double hi)
    {
        // An empty or reversed group adds nothing, and the division below needs a positive width.
        final double width = hi - lo;
        if (width <= 0)
        {
            return 0;
        }
        double result = 0;
        for (int l = 0; l < energies2.length - 1; l++)
        {
            // The intersection of interval k of the first table with interval l of the second;
            // disjoint intervals are skipped.
            final double a = Math.max(energies1[k], energies2[l]);
            final double b = Math.min(energies1[k + 1], energies2[l + 1]);
            if (b > a)
            {
                result += factors2[l] * overlap(a, b, lo, hi) / width;
            }
        }
        return result;
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
    {
        double result = 0;
        for (int k = 0; k < energies1.length - 1; k++)
        {
            // Both groups must share interval k: different intervals k are not correlated.
            result += factors1[k] * weightedPart(k, xMin, xMax) * weightedPart(k, yMin, yMax);
        }
        return scale(true, result, averagedXSection, averagedYSection);
    }

    @Override
    public double getVariance(double sigmaE, double E)
    {
        final int k = intervalOf(energies1, E);
        final int l = intervalOf(energies2, E);
        if (k < 0 || l < 0)
        {
            return 0;
        }
        // Both energies equal E, so they share interval l, hence F'_l squared.
        return factors1[k] * factors2[l] * factors2[l] * sigmaE * sigmaE;
    }
}
