/*
 * Builds the angular distribution of one isotropic photon: the header's C1 and C2 give EGk and
 * ESk, and the stored curve is a flat 1/2 over mu from -1 to 1. It uses the same two-point
 * linear-linear table as the all-photons-isotropic case.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import java.math.BigDecimal;

import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.units.Unit;

/**
 * Isotropic photon (MF14 CONT EGk, ESk, 0, 0, 0, 0): f(mu) = 1/2.
 */
public class PhotonAngDistIsotropic extends PhotonAngDistAbstract
{
    public static final long serialVersionUID = 5350643909130537284L;

    public PhotonAngDistIsotropic(ENDF_CONT cont)
    {
        super(cont.getC1(), cont.getC2(), new VariableDimension[] { new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) });
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 2), new int[] { 2 }, new int[] { 2 },
            new double[] { -1.0, 1.0 }, new double[] { 0.5, 0.5 });
        function = new ENDF_Tabulated1(Variable.MU, tab1);
    }
}
