/*
 * Reuses the LB=0 table and formulas unchanged and only marks the factors as relative, so they are
 * scaled by the cross sections or by sigmaE squared.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LB=1: as LB=0 with relative covariances.
 */
public class CovarianceMatrixComponentNI_LB1 extends CovarianceMatrixComponentNI_LB0
{
    public static final long serialVersionUID = 5350643909130537284L;

    public CovarianceMatrixComponentNI_LB1(ENDF_LIST list)
    {
        super(list);
    }

    @Override
    public boolean isRelative()
    {
        return true;
    }
}
