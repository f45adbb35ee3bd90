/*
 * Unpacks the LIST into NE energies and a square matrix of NE-1 rows of relative factors. Group
 * covariances weight that matrix by each group's interval weights on both axes, and point
 * variances read its diagonal.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=5: relative covariance matrix F_kl on one energy table of NE energies; LS=1 gives the upper
 * triangle of a symmetric matrix, LS=0 the whole (NE-1)x(NE-1) matrix row by row.
 */
public class CovarianceMatrixComponentNI_LB5 extends CovarianceMatrixComponentNI
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double[] energies;
    private final double[][] matrix;
    private final int LS;

    public CovarianceMatrixComponentNI_LB5(ENDF_LIST list)
    {
        super(list);
        LS = list.getL1();
        final int NE = list.getN2();
        final double[] values = list.getData();
        energies = new double[NE];
        System.arraycopy(values, 0, energies, 0, NE);
        // Math.max keeps NE=0 from asking for a negative array size; NE=1 gives an empty matrix.
        final int n = Math.max(NE - 1, 0);
        matrix = new double[n][n];
        // Matrix values start right after the NE energies, and i walks through them in storage
        // order.
        int i = NE;
        for (int k = 0; k < n; k++)
        {
            // With LS=1 each row starts at the diagonal and each entry is mirrored. NE=4 (n=3)
            // then reads six values instead of nine: [0][0], [0][1], [0][2], [1][1], [1][2],
            // [2][2].
            for (int l = (LS == 1 ? k : 0); l < n; l++)
            {
                matrix[k][l] = values[i++];
                if (LS == 1)
                {
                    matrix[l][k] = matrix[k][l];
                }
            }
        }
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
        final double[] wX = groupWeights(energies, xMin, xMax);
        final double[] wY = groupWeights(energies, yMin, yMax);
        double result = 0;
        for (int k = 0; k < wY.length; k++)
        {
            // A row with zero y weight would add nothing, so its inner loop is skipped.
            if (wY[k] == 0)
            {
                continue;
            }
            for (int l = 0; l < wX.length; l++)
            {
                result += matrix[k][l] * wY[k] * wX[l];
            }
        }
        return scale(true, result, averagedXSection, averagedYSection);
    }

    @Override
    public double getVariance(double sigmaE, double E)
    {
        final int k = intervalOf(energies, E);
        if (k < 0)
        {
            return 0;
        }
        // Only the diagonal term applies, since both energies are the same point in interval k.
        return matrix[k][k] * sigmaE * sigmaE;
    }

    @Override
    public String getRepresentation()
    {
        return "LB=5 (LS=" + LS + ", NE=" + energies.length + ")";
    }
}
