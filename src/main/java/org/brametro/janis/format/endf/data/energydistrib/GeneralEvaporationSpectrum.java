/*
 * Builds the LF=5 general evaporation spectrum from two tables, theta against incident energy and
 * g against the reduced energy x = E'/theta.
 */
package org.brametro.janis.format.endf.data.energydistrib;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * General evaporation spectrum (LF=5): f(E, E') = g(x)/theta(E) with x = E'/theta(E), g tabulated against x (normalized to 1 over x, so that f is normalized over E').
 */
public class GeneralEvaporationSpectrum extends PartialEnergyDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    private static class SpectrumFunction extends SpectrumFunction2D {
        public static final long serialVersionUID = 5350643909130537284L;

        private final ENDF_Tabulated1 g;

        SpectrumFunction(ENDF_TAB1 theta, ENDF_TAB1 g) {
            super(new ENDF_Tabulated1(Variable.E, theta));
            this.g = new ENDF_Tabulated1(Variable.ESIMPLE, g);
        }

        @Override
        protected double value(double E, double EPrime) {
            final double theta = parameter.getY(E);
            // Outside g's table getY gives NaN, which value turns into 0 rather than passing it
            // on.
            final double y = g.getY(EPrime / theta);
            // Dividing by theta keeps f normalized over E' when g is normalized over x.
            return Double.isNaN(y) ? 0 : y / theta;
        }

        @Override
        protected double getEPrimeMax(double E) {
            // The E' bound scales with theta: theta = 2e5 eV and a last x of 10 in g give 2e6 eV.
            return parameter.getY(E) * g.getXRange(false).getMax();
        }
    }

    public GeneralEvaporationSpectrum(ENDF_TAB1 theta, ENDF_TAB1 g) {
        function = new SpectrumFunction(theta, g);
    }

    @Override
    public String getRepresentationName() {
        return "General evaporation spectrum";
    }
}
