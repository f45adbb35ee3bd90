/*
 * Reads two (E, F) tables from one LIST and forms relative covariances as the product of a y-axis
 * factor from the first table and an x-axis factor from the second; LB4 extends this class and
 * reuses the protected arrays.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=3: relative covariances F_k F'_l, the first table {E_k, F_k} (NP-LT pairs) for the energy
 * of the section (y axis), the second {E_l, F'_l} (LT pairs) for that of the other section
 * (x axis).
 */
public class CovarianceMatrixComponentNI_LB3 extends CovarianceMatrixComponentNI
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final double[] energies1;
    protected final double[] factors1;
    protected final double[] energies2;
    protected final double[] factors2;

    public CovarianceMatrixComponentNI_LB3(ENDF_LIST list)
    {
        super(list);
        // The second table gets LT pairs and the first gets the remaining NP-LT. The second starts
        // right after the first's 2*(NP-LT) values, so NP=5, LT=2 reads values 0-5 as three pairs
        // and values 6-9 as two.
        final int LT = list.getL1();
        final int NP = list.getN2();
        final double[] values = list.getData();
        final double[][] first = readPairs(values, 0, NP - LT);
        final double[][] second = readPairs(values, 2 * (NP - LT), LT);
        energies1 = first[0];
        factors1 = first[1];
        energies2 = second[0];
        factors2 = second[1];
    }

    @Override
    public boolean isRelative()
    {
        return true;
    }

    @Override
    public double[] getXBounds()
    {
        // The x axis follows the second table and the y axis the first, matching
        // getGroupCovariance.
        return energies2.clone();
    }

    @Override
    public double[] getYBounds()
    {
        return energies1.clone();
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
    {
        final double fY = weightedSum(factors1, groupWeights(energies1, yMin, yMax));
        final double fX = weightedSum(factors2, groupWeights(energies2, xMin, xMax));
        return scale(true, fX * fY, averagedXSection, averagedYSection);
    }

    @Override
    public double getVariance(double sigmaE, double E)
    {
        // The point variance needs E inside both tables and multiplies the factor of its interval
        // in each; outside either table it is 0.
        final int k = intervalOf(energies1, E);
        final int l = intervalOf(energies2, E);
        if (k < 0 || l < 0)
        {
            return 0;
        }
        return factors1[k] * factors2[l] * sigmaE * sigmaE;
    }

    @Override
    public String getRepresentation()
    {
        return "LB=" + LB + " (NE=" + energies1.length + "," + energies2.length + ")";
    }
}
