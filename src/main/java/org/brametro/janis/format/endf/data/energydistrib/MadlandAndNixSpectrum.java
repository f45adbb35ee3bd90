package org.brametro.janis.format.endf.data.energydistrib;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.weighting.SpectrumMath;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * Madland and Nix fission spectrum (LF=12): f(E, E') = (g(E', EFL) + g(E', EFH))/2 with g(E', EF) = (u2^1.5 E1(u2) - u1^1.5 E1(u1) + gamma(1.5, u2) - gamma(1.5, u1)) / (3 sqrt(EF TM)), u1 = (sqrt(E') - sqrt(EF))^2/TM, u2 = (sqrt(E') + sqrt(EF))^2/TM; TM(E) tabulated, EFL and EFH in the TAB1 header.
 */
public class MadlandAndNixSpectrum extends PartialEnergyDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    private static class SpectrumFunction extends SpectrumFunction2D {
        public static final long serialVersionUID = 5350643909130537284L;

        private final double EFL;
        private final double EFH;

        SpectrumFunction(ENDF_TAB1 TM) {
            super(new ENDF_Tabulated1(Variable.E, TM));
            // EFL and EFH come from the C1 and C2 fields of the TM record header.
            this.EFL = TM.getC1().doubleValue();
            this.EFH = TM.getC2().doubleValue();
        }

        @Override
        protected double value(double E, double EPrime) {
            final double TM = parameter.getY(E);
            // The average of the EFL and EFH terms, both taken at the same TM(E).
            return (g(EPrime, EFL, TM) + g(EPrime, EFH, TM)) / 2;
        }

        private static double g(double EPrime, double EF, double TM) {
            final double u1 = Math.pow(Math.sqrt(EPrime) - Math.sqrt(EF), 2) / TM;
            final double u2 = Math.pow(Math.sqrt(EPrime) + Math.sqrt(EF), 2) / TM;
            // u1 is 0 when E' equals EF, and that term is then taken as 0 instead of being
            // evaluated at 0.
            final double t1 = u1 > 0 ? Math.pow(u1, 1.5) * e1(u1) : 0;
            return (Math.pow(u2, 1.5) * e1(u2) - t1 + SpectrumMath.lowerGamma3Over2(u2) - SpectrumMath.lowerGamma3Over2(u1)) / (3 * Math.sqrt(EF * TM));
        }

        @Override
        protected double getEPrimeMax(double E) {
            // the spectrum is negligible beyond (sqrt(EF) + 6 sqrt(TM))^2
            final double root = Math.sqrt(Math.max(EFL, EFH)) + 6 * Math.sqrt(parameter.getY(E));
            // For example, EF = 1e6 eV and TM = 1e6 eV give root = 1000 + 6000 and a limit of
            // 4.9e7 eV. The larger EF is used so both terms are covered.
            return root * root;
        }
    }

    public MadlandAndNixSpectrum(ENDF_TAB1 TM) {
        function = new SpectrumFunction(TM);
    }

    @Override
    public String getRepresentationName() {
        return "Madland and Nix spectrum";
    }
}
