package org.brametro.janis.format.endf.data.cross.covariances;

import java.util.Set;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * NI-type (independent) component, given explicitly as a LIST whose LB flag tells the form.
 */
public abstract class CovarianceMatrixComponentNI extends CovarianceMatrixComponent
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final int LB;

    protected CovarianceMatrixComponentNI(ENDF_LIST list)
    {
        // LB is the L2 field of the LIST.
        this.LB = list.getL2();
    }

    /**
     * @return the reasons why the component cannot be displayed, empty if it can
     */
    public Set<String> getUndisplayableReasons()
    {
        // No reason by default; subclasses add theirs.
        return noReason();
    }

    /**
     * Reads n (E, F) pairs from the values starting at offset: {energies, factors}.
     */
    protected static double[][] readPairs(double[] values, int offset, int n)
    {
        // Pair i sits at values[offset + 2i] and values[offset + 2i + 1]; e.g. offset 6 and n 2
        // read values[6..9].
        final double[] energies = new double[n];
        final double[] factors = new double[n];
        for (int i = 0; i < n; i++)
        {
            energies[i] = values[offset + 2 * i];
            factors[i] = values[offset + 2 * i + 1];
        }
        return new double[][] { energies, factors };
    }

    /**
     * Sum over the intervals of factor[k] * weight[k].
     */
    protected static double weightedSum(double[] factors, double[] weights)
    {
        double result = 0;
        // The length of weights sets the count, so factors must be at least as long; e.g. factors
        // {0.1, 0.3} with weights {0.5, 0.5} give 0.2.
        for (int k = 0; k < weights.length; k++)
        {
            result += factors[k] * weights[k];
        }
        return result;
    }

    @Override
    public String getRepresentation()
    {
        return "LB=" + LB;
    }
}
