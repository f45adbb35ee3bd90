/*
 * Builds the LF=9 evaporation spectrum as an analytic two-variable function, with the temperature
 * theta tabulated against incident energy E and a constant cut-off U.
 */
package org.brametro.janis.format.endf.data.energydistrib;

import java.math.BigDecimal;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * Evaporation spectrum (LF=9): f(E, E') = E'/I exp(-E'/theta(E)) for 0 &lt;= E' &lt;= E - U, with I = theta^2 (1 - exp(-x) (1 + x)), x = (E - U)/theta.
 */
public class EvaporationSpectrum extends PartialEnergyDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    private static class SpectrumFunction extends SpectrumFunction2D {
        public static final long serialVersionUID = 5350643909130537284L;

        private final double U;

        SpectrumFunction(ENDF_TAB1 theta, BigDecimal U) {
            super(new ENDF_Tabulated1(Variable.E, theta));
            this.U = U.doubleValue();
        }

        @Override
        protected double value(double E, double EPrime) {
            // theta is read from the table at E; getY only calls value after isDefined has checked
            // that E lies inside it.
            final double theta = parameter.getY(E);
            final double x = (E - U) / theta;
            final double I = theta * theta * (1 - Math.exp(-x) * (1 + x));
            return EPrime / I * Math.exp(-EPrime / theta);
        }

        @Override
        protected double getEPrimeMax(double E) {
            // When E ≤ U this bound is not positive, so no E' passes isDefined and the E' range is
            // empty.
            return E - U;
        }
    }

    public EvaporationSpectrum(ENDF_TAB1 theta, BigDecimal U) {
        function = new SpectrumFunction(theta, U);
    }

    @Override
    public String getRepresentationName() {
        return "Evaporation spectrum";
    }
}
