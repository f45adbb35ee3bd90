package org.brametro.janis.format.endf.data.angular;

import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Angular distributions given as tables f(mu) at each incident energy (LTT=2).
 */
public class TabulatedDistribution extends AbstractAngularDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * @param tab2tab1 TAB2 over E of TAB1 records (0, E, 0, 0, NR, NP) of f(mu)
     */
    public TabulatedDistribution(Id id, int LCT, ENDF_TAB2 tab2tab1) throws ENDF_Exception {
        super(id, LCT, new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT), new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) });
        // Variables follow the records: E over the TAB2, mu within each TAB1. Each TAB1 is read as
        // an ENDF_Tabulated1 of f(mu), and no extra arguments are needed.
        function = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.MU }, tab2tab1, new Class[] { ENDF_Tabulated1.class }, new Object[0]);
    }
}
