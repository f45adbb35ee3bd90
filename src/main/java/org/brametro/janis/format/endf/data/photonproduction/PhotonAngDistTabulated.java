/*
 * Builds one photon's angular distribution from a TAB2 whose C1 and C2 give EGk and ESk. Its
 * entries are read as ENDF_Tabulated1 tables of f(mu), one per incident energy. Unlike the
 * Legendre form, no extra arguments are passed, as the empty Object array shows.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Photon angular distributions as tables f(mu) at each incident energy (MF14 LTT=2, TAB2 EGk, ESk, 0, 0, NR, NE).
 */
public class PhotonAngDistTabulated extends PhotonAngDistAbstract
{
    public static final long serialVersionUID = 5350643909130537284L;

    public PhotonAngDistTabulated(ENDF_TAB2 tab2tab1) throws ENDF_Exception
    {
        super(tab2tab1.getC1(), tab2tab1.getC2(), new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT), new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) });
        function = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.MU }, tab2tab1, new Class[] { ENDF_Tabulated1.class }, new Object[0]);
    }
}
