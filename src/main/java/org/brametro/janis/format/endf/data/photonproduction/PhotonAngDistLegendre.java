/*
 * Builds one photon's angular distribution from a TAB2 whose C1 and C2 give EGk and ESk. The axes
 * are incident energy in eV and the cosine. ENDF_Tabulated2 receives ENDF_Polynomial as the type
 * for each entry, with the normalized Legendre base and the range -1 to 1 as extra arguments.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.data.LegendreBaseNormalized;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.math.DoubleRange;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Photon angular distributions as normalized Legendre coefficients at each incident energy (MF14 LTT=1, TAB2 EGk, ESk, 0, 0, NR, NE).
 */
public class PhotonAngDistLegendre extends PhotonAngDistAbstract
{
    public static final long serialVersionUID = 5350643909130537284L;

    public PhotonAngDistLegendre(ENDF_TAB2 tab2list) throws ENDF_Exception
    {
        super(tab2list.getC1(), tab2list.getC2(), new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT), new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) });
        // If reading the TAB2 throws ENDF_Exception, the exception leaves the constructor and no
        // object is returned.
        function = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.MU }, tab2list, new Class[] { ENDF_Polynomial.class },
            new Object[] { LegendreBaseNormalized.INSTANCE, new DoubleRange(-1.0, 1.0) });
    }
}
