/*
 * Unpacks the LIST into row energies, column energies and a rectangular matrix of relative
 * factors. Group covariances weight that matrix by each group's interval weights on its own axis,
 * and point variances read a single entry.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=6: relative covariance matrix between two sections with their own tables: NER energies of
 * the section (rows, y axis), NEC energies of the other section (columns, x axis), then the
 * (NER-1)x(NEC-1) values row by row.
 */
public class CovarianceMatrixComponentNI_LB6 extends CovarianceMatrixComponentNI
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double[] rowEnergies;
    private final double[] columnEnergies;
    private final double[][] matrix;

    public CovarianceMatrixComponentNI_LB6(ENDF_LIST list)
    {
        super(list);
        // N1 counts all values, NER + NEC + (NER-1)(NEC-1), which equals NER*NEC + 1, so NEC is
        // (NT-1)/NER; NER=3 and NT=13 give NEC=4.
        final int NT = list.getN1();
        final int NER = list.getN2();
        // NER=0 would divide by zero, so both tables are then left empty.
        final int NEC = NER > 0 ? (NT - 1) / NER : 0;
        final double[] values = list.getData();
        rowEnergies = new double[NER];
        columnEnergies = new double[NEC];
        System.arraycopy(values, 0, rowEnergies, 0, NER);
        // The column energies follow the row energies directly.
        System.arraycopy(values, NER, columnEnergies, 0, NEC);
        matrix = new double[Math.max(NER - 1, 0)][Math.max(NEC - 1, 0)];
        // For NER=3, NEC=4 the 2x3 matrix occupies values 7 to 12, filled row by row.
        int i = NER + NEC;
        for (int k = 0; k < NER - 1; k++)
        {
            for (int l = 0; l < NEC - 1; l++)
            {
                matrix[k][l] = values[i++];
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
        return columnEnergies.clone();
    }

    @Override
    public double[] getYBounds()
    {
        return rowEnergies.clone();
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
    {
        final double[] wX = groupWeights(columnEnergies, xMin, xMax);
        final double[] wY = groupWeights(rowEnergies, yMin, yMax);
        double result = 0;
        for (int k = 0; k < wY.length; k++)
        {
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
        // E is located separately in each table, so the entry read need not be on the diagonal;
        // outside either table the variance is 0.
        final int k = intervalOf(rowEnergies, E);
        final int l = intervalOf(columnEnergies, E);
        if (k < 0 || l < 0)
        {
            return 0;
        }
        return matrix[k][l] * sigmaE * sigmaE;
    }

    @Override
    public String getRepresentation()
    {
        return "LB=6 (NER=" + rowEnergies.length + ", NEC=" + columnEnergies.length + ")";
    }
}
