/*
 * Computes covariances from one table of (E_k, F_k) pairs read from the LIST: each group gets a
 * single weighted factor, and the covariance is the product of the two groups' factors.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=2: relative covariances fully correlated over the energies: F_k F_l for energies in
 * intervals k and l.
 */
public class CovarianceMatrixComponentNI_LB2 extends CovarianceMatrixComponentNI
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double[] energies;
    private final double[] factors;

    public CovarianceMatrixComponentNI_LB2(ENDF_LIST list)
    {
        super(list);
        final double[][] pairs = readPairs(list.getData(), 0, list.getN2());
        energies = pairs[0];
        factors = pairs[1];
    }

    @Override
    public boolean isRelative()
    {
        return true;
    }

    @Override
    public double[] getXBounds()
    {
        return energies.clone();
    }

    @Override
    public double[] getYBounds()
    {
        return energies.clone();
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
    {
        // Weighting F_k by a group's interval weights gives one factor per group. Multiplying the
        // two factors correlates every pair of intervals, unlike LB0's per-interval sum.
        final double fX = weightedSum(factors, groupWeights(energies, xMin, xMax));
        final double fY = weightedSum(factors, groupWeights(energies, yMin, yMax));
        return scale(true, fX * fY, averagedXSection, averagedYSection);
    }

    @Override
    public double getVariance(double sigmaE, double E)
    {
        final int k = intervalOf(energies, E);
        if (k < 0)
        {
            return 0;
        }
        // The factor is squared because both energies fall in the same interval k; F_k=0.05 and
        // sigmaE=10 give 0.0025*100=0.25. Energies outside the table give 0.
        return factors[k] * factors[k] * sigmaE * sigmaE;
    }

    @Override
    public String getRepresentation()
    {
        return "LB=2 (NE=" + energies.length + ")";
    }
}
