/*
 * Represents a spontaneous-fission nu-bar component with a single (E, F) pair and no energy
 * dependence: the factor F is returned for any group or energy, and the component reports itself
 * as not displayable.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import java.util.Set;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=0 for the nu-bar of spontaneous fission (MF31): no incident energy, the absolute variance
 * F of the first pair holds whatever the energy.
 */
public class CovarianceMatrixComponentNI_LB0_MF31SpontFiss extends CovarianceMatrixComponentNI
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double energy;
    private final double factor;

    public CovarianceMatrixComponentNI_LB0_MF31SpontFiss(ENDF_LIST list)
    {
        super(list);
        final double[] values = list.getData();
        // Data with no values or one value leaves the missing field at 0 instead of failing.
        energy = values.length > 0 ? values[0] : 0;
        factor = values.length > 1 ? values[1] : 0;
    }

    @Override
    public boolean isRelative()
    {
        return false;
    }

    @Override
    public double[] getXBounds()
    {
        // A one-point bound array marks the only energy, so there is no interval.
        return new double[] { energy };
    }

    @Override
    public double[] getYBounds()
    {
        return new double[] { energy };
    }

    @Override
    public Set<String> getUndisplayableReasons()
    {
        Set<String> result = super.getUndisplayableReasons();
        // The reason is added to the set returned by the parent, so callers see it along with any
        // inherited ones.
        result.add("Spontaneous fission : covariance without energy dependence");
        return result;
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
    {
        // The group bounds are ignored: every pair of groups gets the same factor, scaled only
        // when a subclass makes it relative.
        return scale(isRelative(), factor, averagedXSection, averagedYSection);
    }

    @Override
    public double getVariance(double sigmaE, double E)
    {
        // E is ignored; a relative F=0.0004 with sigmaE=2.5 gives 0.0025.
        return isRelative() ? factor * sigmaE * sigmaE : factor;
    }

    @Override
    public String getRepresentation()
    {
        return "LB=" + LB + " (spontaneous fission)";
    }
}
