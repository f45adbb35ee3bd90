package org.brametro.janis.format.endf.data.energydistrib;

import java.math.BigDecimal;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.weighting.SpectrumMath;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * Energy-dependent Watt spectrum (LF=11): f(E, E') = exp(-E'/a) sinh(sqrt(b E'))/I for 0 &lt;= E' &lt;= E - U, a and b tabulated against E, I normalizing to 1.
 */
public class EnergyDependantWattSpectrum extends PartialEnergyDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    private static class SpectrumFunction extends SpectrumFunction2D {
        public static final long serialVersionUID = 5350643909130537284L;

        private final ENDF_Tabulated1 b;
        private final double U;

        SpectrumFunction(ENDF_TAB1 a, ENDF_TAB1 b, BigDecimal U) {
            // a goes to the parent as its parameter table, while b is held here.
            super(new ENDF_Tabulated1(Variable.E, a));
            this.b = new ENDF_Tabulated1(Variable.E, b);
            this.U = U.doubleValue();
        }

        @Override
        protected double value(double E, double EPrime) {
            final double a = parameter.getY(E);
            final double b = this.b.getY(E);
            // Upper end of E'; e.g. E = 2e6 and U = 1e6 give x = 1e6.
            final double x = E - U;
            final double s = Math.sqrt(a * b / 4);
            // Closed form of the integral of exp(-E'/a) sinh(sqrt(b E')) from 0 to x, so the
            // spectrum integrates to 1 over that range.
            final double I = 0.5 * Math.sqrt(Math.PI * a * a * a * b / 4) * Math.exp(a * b / 4)
                * (SpectrumMath.erf(Math.sqrt(x / a) - s) + SpectrumMath.erf(Math.sqrt(x / a) + s)) - a * Math.exp(-x / a) * Math.sinh(Math.sqrt(b * x));
            return Math.exp(-EPrime / a) * Math.sinh(Math.sqrt(b * EPrime)) / I;
        }

        @Override
        protected double getEPrimeMax(double E) {
            // Same bound E - U as x in value.
            return E - U;
        }
    }

    public EnergyDependantWattSpectrum(ENDF_TAB1 a, ENDF_TAB1 b, BigDecimal U) {
        function = new SpectrumFunction(a, b, U);
    }

    @Override
    public String getRepresentationName() {
        return "Energy-dependent Watt spectrum";
    }
}
