package org.brametro.janis.format.endf.data.energydistrib;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB2;

/**
 * Arbitrary tabulated function (LF=1): a table f(E') at each incident energy.
 */
public class ArbitraryTabulatedDistribution extends PartialEnergyDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * @param tab2tab1 TAB2 over E of TAB1 records (0, E, 0, 0, NR, NF) of f(E')
     */
    public ArbitraryTabulatedDistribution(ENDF_TAB2 tab2tab1) throws ENDF_Exception {
        // The outer variable E comes from the TAB2 and the inner variable E' from each TAB1. The
        // class array has one entry per level below the outermost, to match the two variables.
        function = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.E_PRIME }, tab2tab1, new Class[] { ENDF_Tabulated1.class }, new Object[0]);
    }

    @Override
    public String getRepresentationName() {
        return "Arbitrary tabulated function";
    }
}
