/*
 * Holds one table of (E_k, F_k) pairs read from the LIST and answers group covariances and point
 * variances from it. LB1 and LB8 reuse the protected arrays and change only isRelative or the
 * group formula.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=0: absolute covariances, uncorrelated between the energy intervals: F_k applies when both
 * energies fall in interval [E_k, E_k+1).
 */
public class CovarianceMatrixComponentNI_LB0 extends CovarianceMatrixComponentNI
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final double[] energies;
    protected final double[] factors;

    public CovarianceMatrixComponentNI_LB0(ENDF_LIST list)
    {
        super(list);
        // N2 gives the number of pairs; the values alternate E, F from the start of the data.
        final double[][] pairs = readPairs(list.getData(), 0, list.getN2());
        energies = pairs[0];
        factors = pairs[1];
    }

    @Override
    public boolean isRelative()
    {
        return false;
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

    /**
     * Sum over k of F_k times the fractions of both groups in interval k.
     */
    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
    {
        // Each interval contributes once, with the product of both groups' weights in that same
        // interval, so no term links two different intervals.
        final double[] wX = groupWeights(energies, xMin, xMax);
        final double[] wY = groupWeights(energies, yMin, yMax);
        double result = 0;
        for (int k = 0; k < wX.length; k++)
        {
            result += factors[k] * wX[k] * wY[k];
        }
        return scale(isRelative(), result, averagedXSection, averagedYSection);
    }

    @Override
    public double getVariance(double sigmaE, double E)
    {
        final int k = intervalOf(energies, E);
        if (k < 0)
        {
            return 0;
        }
        // A negative interval means E lies outside the table. An absolute factor is the variance
        // itself; when relative, F_k=0.01 and sigmaE=2 give 0.04.
        return isRelative() ? factors[k] * sigmaE * sigmaE : factors[k];
    }

    @Override
    public String getRepresentation()
    {
        return "LB=" + LB + " (NE=" + energies.length + ")";
    }
}
