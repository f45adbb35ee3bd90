package org.brametro.janis.format.endf.data.cross.covariances;

import java.util.Set;
import java.util.SortedSet;

import org.brametro.janis.data.DataException;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * NC-type (derived) component: covariances built from those of other sections over the energy
 * range [E1, E2]. LTY=0 is computed from the matrices of the same material; the ratios to a
 * standard (LTY=1 to 3) are not, and make their matrix undisplayable.
 */
public abstract class CovarianceMatrixComponentNC extends CovarianceMatrixComponent
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final int LTY;
    protected final double E1;
    protected final double E2;

    protected CovarianceMatrix parentMatrix;

    /**
     * E1 and E2 are read from C1 and C2 of the LIST; subclasses read the rest of it.
     */
    protected CovarianceMatrixComponentNC(int LTY, ENDF_LIST list)
    {
        this.LTY = LTY;
        this.E1 = list.getC1().doubleValue();
        this.E2 = list.getC2().doubleValue();
    }

    /**
     * Must be called before any LTY=0 method runs, since those methods dereference the parent
     * matrix.
     */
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
        // LTY=1 to 3 always report this reason; only LTY=0 uses mtAlreadySeen.
        Set<String> result = noReason();
        result.add(getRepresentation() + " : covariances relative to the standard not computed");
        return result;
    }

    @Override
    public boolean isRelative()
    {
        return false;
    }

    @Override
    public double[] getXBounds() throws DataException
    {
        return new double[] { E1, E2 };
    }

    @Override
    public double[] getYBounds() throws DataException
    {
        return new double[] { E1, E2 };
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
        throws DataException
    {
        throw new DataException(getRepresentation() + " : covariances relative to the standard not computed");
    }

    @Override
    public double getVariance(double sigmaE, double E) throws DataException
    {
        // NaN, not 0: the variance is unknown here, whereas 0 would mean no contribution.
        return Double.NaN;
    }
}
