package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=1 for the nu-bar of spontaneous fission (MF31): no incident energy, the relative variance
 * F of the first pair holds whatever the energy.
 */
public class CovarianceMatrixComponentNI_LB1_MF31SpontFiss extends CovarianceMatrixComponentNI_LB0_MF31SpontFiss
{
    public static final long serialVersionUID = 5350643909130537284L;

    public CovarianceMatrixComponentNI_LB1_MF31SpontFiss(ENDF_LIST list)
    {
        super(list);
    }

    @Override
    public boolean isRelative()
    {
        // Only this flag differs from LB=0, so the same factor is then scaled by the averaged
        // sections or by sigma(E)^2.
        return true;
    }
}
