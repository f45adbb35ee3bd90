package org.brametro.janis.format.endf.data.angular;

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
 * Angular distributions given as Legendre coefficients a_l at each incident energy (LTT=1): f(mu) = 1/2 + sum (2l+1)/2 a_l P_l(mu).
 */
public class PolynomialDistribution extends AbstractAngularDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * @param tab2list TAB2 over E of LIST records (0, E, 0, 0, NL, 0) of the coefficients a_1..a_NL
     */
    public PolynomialDistribution(Id id, int LCT, ENDF_TAB2 tab2list) throws ENDF_Exception {
        super(id, LCT, new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT), new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) });
        // Variables go in the order of the records: E over the TAB2, mu within each LIST. Each
        // LIST is read as an ENDF_Polynomial in the normalized Legendre basis over mu in [-1, 1],
        // so the implicit 1/2 term is added.
        function = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.MU }, tab2list, new Class[] { ENDF_Polynomial.class },
            new Object[] { LegendreBaseNormalized.INSTANCE, new DoubleRange(-1.0, 1.0) });
    }
}
