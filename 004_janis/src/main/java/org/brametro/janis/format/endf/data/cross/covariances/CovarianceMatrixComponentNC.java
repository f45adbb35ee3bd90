package org.brametro.janis.format.endf.data.cross.covariances;

import java.util.Set;
import java.util.SortedSet;

import org.brametro.janis.data.DataException;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * NC-type (derived) component: covariances to be built from those of other sections over the
 * energy range [E1, E2]. These derivations are described but not computed: such a component makes
 * its matrix undisplayable.
 */
public abstract class CovarianceMatrixComponentNC extends CovarianceMatrixComponent
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final int LTY;
    protected final double E1;
    protected final double E2;

    private CovarianceMatrix parentMatrix;

    protected CovarianceMatrixComponentNC(int LTY, ENDF_LIST list)
    {
        this.LTY = LTY;
        this.E1 = list.getC1().doubleValue();
        this.E2 = list.getC2().doubleValue();
    }

    public void setParentMatrix(CovarianceMatrix parentMatrix)
    {
        this.parentMatrix = parentMatrix;
    }

    /**
     * @param mtAlreadySeen the MT numbers already met by the caller, to tell recursive
     *        definitions
     */
    public Set<String> getUndisplayableReasons(SortedSet<Integer> mtAlreadySeen)
    {
        Set<String> result = noReason();
        result.add(getRepresentation() + " : derived covariances not computed");
        if (parentMatrix != null && !mtAlreadySeen.add(parentMatrix.getYAxis().getMT()))
        {
            result.add("Recursive derivation for MT " + parentMatrix.getYAxis().getMT());
        }
        return result;
    }

    @Override
    public boolean isRelative()
    {
        return false;
    }

    @Override
    public double[] getXBounds()
    {
        return new double[] { E1, E2 };
    }

    @Override
    public double[] getYBounds()
    {
        return new double[] { E1, E2 };
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
        throws DataException
    {
        throw new DataException(getRepresentation() + " : derived covariances not computed");
    }

    @Override
    public double getVariance(double sigmaE, double E)
    {
        return Double.NaN;
    }
}
