/*
 * Builds the LF=7 simple fission spectrum as an analytic function, with theta tabulated against
 * incident energy and a constant cut-off U, truncated at E' = E - U.
 */
package org.brametro.janis.format.endf.data.energydistrib;

import java.math.BigDecimal;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.weighting.SpectrumMath;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * Simple fission spectrum (LF=7): f(E, E') = sqrt(E')/I exp(-E'/theta(E)) for 0 &lt;= E' &lt;= E - U, I normalizing to 1.
 */
public class SimpleFissionSpectrum extends PartialEnergyDistribution {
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
            final double theta = parameter.getY(E);
            final double x = (E - U) / theta;
            final double I = Math.pow(theta, 1.5) * SpectrumMath.lowerGamma3Over2(x);
            return Math.sqrt(EPrime) / I * Math.exp(-EPrime / theta);
        }

        @Override
        protected double getEPrimeMax(double E) {
            // For E ≤ U the bound is not positive and the E' range is empty, as for the
            // evaporation spectrum.
            return E - U;
        }
    }

    public SimpleFissionSpectrum(ENDF_TAB1 theta, BigDecimal U) {
        function = new SpectrumFunction(theta, U);
    }

    @Override
    public String getRepresentationName() {
        return "Simple fission spectrum";
    }
}
