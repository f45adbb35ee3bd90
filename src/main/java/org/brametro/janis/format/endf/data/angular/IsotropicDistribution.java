package org.brametro.janis.format.endf.data.angular;

import java.math.BigDecimal;

import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.units.Unit;

/**
 * Isotropic angular distribution at every incident energy (LTT=0, LI=1): f(mu) = 1/2.
 */
public class IsotropicDistribution extends AbstractAngularDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The distribution does not depend on the energy, so its only variable is mu.
     */
    public IsotropicDistribution(Id id, int LCT) {
        super(id, LCT, new VariableDimension[] { new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) });
        // One interpolation range (NR = 1) of two points (NP = 2) with law 2, linear-linear. The
        // value is 0.5 from mu = -1 to 1, so its integral is 0.5 × 2 = 1.
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 2), new int[] { 2 }, new int[] { 2 },
            new double[] { -1.0, 1.0 }, new double[] { 0.5, 0.5 });
        function = new ENDF_Tabulated1(Variable.MU, tab1);
    }
}
