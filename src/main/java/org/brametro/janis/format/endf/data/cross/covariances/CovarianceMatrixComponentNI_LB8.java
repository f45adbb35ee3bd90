package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=8: absolute short-range variances, uncorrelated even within an interval: they add only to
 * the variance of a group, F_k dE_k / dE_J for a group J inside interval k, shared in proportion
 * when J spans several intervals.
 */
public class CovarianceMatrixComponentNI_LB8 extends CovarianceMatrixComponentNI_LB0
{
    public static final long serialVersionUID = 5350643909130537284L;

    public CovarianceMatrixComponentNI_LB8(ENDF_LIST list)
    {
        super(list);
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
    {
        // Only a group paired with itself gets a value; distinct groups are uncorrelated here.
        if (xMin != yMin || xMax != yMax)
        {
            return 0;
        }
        final double width = xMax - xMin;
        // An empty or reversed group returns zero before the division by width squared.
        if (width <= 0)
        {
            return 0;
        }
        double result = 0;
        for (int k = 0; k < energies.length - 1; k++)
        {
            final double part = overlap(energies[k], energies[k + 1], xMin, xMax);
            result += factors[k] * (energies[k + 1] - energies[k]) * part / (width * width);
        }
        return result;
    }

    /**
     * A point has no variance of its own for this form.
     */
    @Override
    public double getVariance(double sigmaE, double E)
    {
        // Callers must test for NaN; it does not stand for a zero variance.
        return Double.NaN;
    }
}
